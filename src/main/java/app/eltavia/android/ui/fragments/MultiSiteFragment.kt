/*
 * Reads the connected stores from the settings JSON stored under "settingsData" and lists them in
 * StoreAdapter, one row per store with its name and country. A tap passes that store's client_id
 * to LaunchFragment.splashFragment. The back callback is added only when FROM_START is set;
 * otherwise the activity's usual back handling applies.
 */
package app.eltavia.android.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.eltavia.android.R
import app.eltavia.android.base.utils.AMSUtils
import app.eltavia.android.base.utils.CMSSharePreferences
import app.eltavia.android.network.API
import app.eltavia.android.network.response.settingsResponse.MultisiteConnectedStores
import app.eltavia.android.network.response.settingsResponse.SettingsResponse
import com.google.gson.Gson
import java.util.Locale

/**
 * The stores connected through the multi-site add-on, shown when no single store matches the
 * device's country. Choosing one switches the app to that store's client id and starts again from
 * SplashFragment, as LaunchFragment does for a single matching store.
 */
class MultiSiteFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Opened at launch there is nothing to go back to: back closes the app like the other
        // start screens.
        if (arguments?.getBoolean(API.FROM_START, false) == true) {
            // Registered with the fragment as owner, so the callback goes away when the fragment
            // is destroyed.
            requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    try {
                        // Wrapped because requireActivity throws once the fragment is detached.
                        requireActivity().finishAffinity()
                    } catch (e: Exception) {
                        AMSUtils.showException(e)
                    }
                }
            })
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_multi_site, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing or unreadable settings, or no multi-site data, give an empty list, so the screen
        // shows no rows instead of failing.
        val stores = try {
            val data = Gson().fromJson(
                CMSSharePreferences.getStringSharedPreferences("settingsData", requireContext()),
                SettingsResponse::class.java
            )
            // Each step may be null in the stored JSON.
            data?.billing?.subscription_add_ons?.multisite_support_feature?.data?.multisite_connected_stores
                ?: emptyList()
        } catch (e: Exception) {
            AMSUtils.showException(e)
            emptyList()
        }
        val recycler = view.findViewById<RecyclerView>(R.id.multi_site_recycler)
        recycler.layoutManager = LinearLayoutManager(requireContext())
        // Runs from the row's click listener; this fragment is passed along with the chosen
        // store's client_id.
        recycler.adapter = StoreAdapter(stores) { LaunchFragment.splashFragment(this, it.client_id) }
    }

    private class StoreAdapter(
        private val stores: List<MultisiteConnectedStores>,
        private val onStoreClicked: (MultisiteConnectedStores) -> Unit
    ) : RecyclerView.Adapter<StoreAdapter.StoreHolder>() {

        /**
         * Looks up both text views once per row view, so rebinding on scroll does not search the
         * view tree.
         */
        class StoreHolder(view: View) : RecyclerView.ViewHolder(view) {
            val storeName: TextView = view.findViewById(R.id.txt_store_name)
            val storeCountry: TextView = view.findViewById(R.id.txt_store_country)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoreHolder =
            StoreHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.multi_site_row, parent, false)
            )

        override fun getItemCount(): Int = stores.size

        override fun onBindViewHolder(holder: StoreHolder, position: Int) {
            val store = stores[position]
            // A null or empty name falls back to the client_id, so a store without a name shows
            // its id.
            holder.storeName.text = store.store_name?.takeIf { it.isNotEmpty() } ?: store.client_id
            holder.storeCountry.text = countryName(store.country_iso)
            // The listener is set again on each bind, so a recycled row opens the store it now
            // shows.
            holder.itemView.setOnClickListener { onStoreClicked(store) }
        }

        // "GB" -> "United Kingdom"; an unknown code is shown as it is.
        private fun countryName(iso: String?): String {
            if (iso.isNullOrEmpty()) return ""
            // An empty language with the ISO code as country; displayCountry names it in the
            // device's default locale.
            val name = Locale("", iso).displayCountry
            return if (name.isNullOrEmpty()) iso else name
        }
    }
}

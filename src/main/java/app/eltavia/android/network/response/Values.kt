package app.eltavia.android.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * id is read from the JSON key "_id". Both fields stay null when absent.
 */
data class Values(

    @SerializedName("_id")
    var id: String? = null,
    @SerializedName("name")
    var name: String? = null

):Serializable

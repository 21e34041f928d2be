/*
 * A plain bean for one colour stop, holding the hex text, opacity and gradient position behind its
 * accessors.
 */
package com.obvomex.baselibrary.model;

/**
 * One colour stop: a hex string (#RGB, #RRGGBB or #AARRGGBB), its opacity (0..1) and its
 * position in a gradient (for example "0", "0.5", "50%"; empty for a single colour).
 */
public class AMSColorItem {
    private String hex;
    /**
     * A boxed Float, so an opacity that was never set reads null rather than 0.
     */
    private Float alpha;
    private String location;

    public AMSColorItem() {
    }

    public String getHex() {
        return hex;
    }

    public void setHex(String hex) {
        this.hex = hex;
    }

    public Float getAlpha() {
        return alpha;
    }

    public void setAlpha(Float alpha) {
        this.alpha = alpha;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}

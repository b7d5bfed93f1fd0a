/*
 * Turns one coupon element of an XML reply into a single CouponDetail and keeps it for getCoupon.
 * It reads thirty-three tagged values through XmlReader. initState has nothing to prepare, and
 * parseData builds the whole object in one step.
 */
package it.nbf.sweetkissfidelity.applibrary;

import android.app.Activity;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Parses the single-coupon detail response into one CouponDetail.
 */
public class CouponDetailParser extends BaseResponse {

    /**
     * Holds null until parseData assigns it, and initState never touches it, so getCoupon gives
     * null if parseData has not run.
     */
    private CouponDetail coupon;

    /**
     * Passes the document and activity to BaseResponse and does no parsing itself, so coupon is
     * filled only if the base class calls parseData.
     */
    public CouponDetailParser(Document document, Activity activity) {
        super(document, activity);
    }

    /**
     * Left empty because the only state, coupon, is replaced whole by parseData rather than built
     * up across calls.
     */
    @Override
    public void initState(Activity activity) {/* vuoto */}

    /**
     * Reads every field by its AD_COUP_ tag under couponElement and passes the values by position,
     * from the coupon code first to the image last. A second call replaces the previous coupon
     * instead of merging into it.
     */
    @Override
    protected void parseData(XmlReader xmlReader, Element couponElement) {
        // Argument order must match the CouponDetail constructor, since every value is a String and
        // a swap would not be caught at compile time.
        coupon = new CouponDetail(xmlReader.getValue(couponElement,            "AD_COUP_codice"), xmlReader.getValue(couponElement,          "AD_COUP_titolo"),
                                 xmlReader.getValue(couponElement,         "AD_COUP_sottotitolo"), xmlReader.getValue(couponElement,         "AD_COUP_barcode"),
                                 xmlReader.getValue(couponElement,              "AD_COUP_tipo"), xmlReader.getValue(couponElement,    "AD_COUP_prezzointero"),
                                 xmlReader.getValue(couponElement,     "AD_COUP_prezzoscontato"), xmlReader.getValue(couponElement,       "AD_COUP_pubblicita"),
                                 xmlReader.getValue(couponElement,        "AD_COUP_percsconto"), xmlReader.getValue(couponElement,            "AD_COUP_descr"),
                                 xmlReader.getValue(couponElement,    "AD_COUP_modalitaritiro"), xmlReader.getValue(couponElement, "AD_COUP_modalitautilizzo"),
                                 xmlReader.getValue(couponElement,        "AD_COUP_condizioni"), xmlReader.getValue(couponElement,               "AD_COUP_pdv"),
                                 xmlReader.getValue(couponElement,          "AD_COUP_categoria"), xmlReader.getValue(couponElement,          "AD_COUP_emissione"),
                                 xmlReader.getValue(couponElement,           "AD_COUP_ragsoc"), xmlReader.getValue(couponElement,          "AD_COUP_indirizzo"),
                                 xmlReader.getValue(couponElement,                "AD_COUP_cap"), xmlReader.getValue(couponElement,                 "AD_COUP_citta"),
                                 xmlReader.getValue(couponElement,               "AD_COUP_prov"), xmlReader.getValue(couponElement,                   "AD_COUP_tel"),
                                 xmlReader.getValue(couponElement,                  "AD_COUP_fax"), xmlReader.getValue(couponElement,                 "AD_COUP_email"),
                                 xmlReader.getValue(couponElement,                  "AD_COUP_url"), xmlReader.getValue(couponElement,     "AD_COUP_validitaritirodal"),
                                 xmlReader.getValue(couponElement,     "AD_COUP_validitaritiroal"), xmlReader.getValue(couponElement,   "AD_COUP_validitautilizzodal"),
                                 xmlReader.getValue(couponElement,   "AD_COUP_validitautilizzoal"), xmlReader.getValue(couponElement, "AD_COUP_tipologiavalidita"),
                                 xmlReader.getValue(couponElement, "AD_COUP_giornivalidita"), xmlReader.getValue(couponElement,             "AD_COUP_statocoupon"),
                                 xmlReader.getValue(couponElement,            "AD_COUP_immagine"));

    }

    /**
     * Returns the object built by the most recent parseData call, or null if none ran.
     */
    public CouponDetail getCoupon() {
        return coupon;
    }
}

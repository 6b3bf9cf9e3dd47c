/*
 * Stand-in for PayU's hash holder (com.payu.india.Model), which can't be had here: the hashes the
 * merchant's server made for one payment, carried to the payment screen.
 */
package com.payu.india.Model;

import java.io.Serializable;

public class PayuHashes implements Serializable {

    private String paymentHash, vasForMobileSdkHash, paymentRelatedDetailsForMobileSdkHash;
    private String deleteCardHash, storedCardsHash, editCardHash, saveCardHash, checkOfferStatusHash;

    public void setPaymentHash(String hash) {
        paymentHash = hash;
    }

    public void setVasForMobileSdkHash(String hash) {
        vasForMobileSdkHash = hash;
    }

    public void setPaymentRelatedDetailsForMobileSdkHash(String hash) {
        paymentRelatedDetailsForMobileSdkHash = hash;
    }

    public void setDeleteCardHash(String hash) {
        deleteCardHash = hash;
    }

    public void setStoredCardsHash(String hash) {
        storedCardsHash = hash;
    }

    public void setEditCardHash(String hash) {
        editCardHash = hash;
    }

    public void setSaveCardHash(String hash) {
        saveCardHash = hash;
    }

    public void setCheckOfferStatusHash(String hash) {
        checkOfferStatusHash = hash;
    }
}

/*
 * Stand-in for PayU's payment parameters (com.payu.india.Model), which can't be had here: what one
 * payment is (amount, payer, transaction id) and where the gateway reports it (surl, furl).
 */
package com.payu.india.Model;

import java.io.Serializable;

public class PaymentParams implements Serializable {

    private String key, amount, productInfo, firstName, email, txnId, surl, furl;
    private String udf1, udf2, udf3, udf4, udf5, userCredentials, offerKey;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getProductInfo() {
        return productInfo;
    }

    public void setProductInfo(String productInfo) {
        this.productInfo = productInfo;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTxnId() {
        return txnId;
    }

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }

    public String getSurl() {
        return surl;
    }

    public void setSurl(String surl) {
        this.surl = surl;
    }

    /**
     * In this stub furl can be set but never read back, unlike PayU's PaymentParams, which also
     * has getFurl.
     */
    public void setFurl(String furl) {
        this.furl = furl;
    }

    public String getUdf1() {
        return udf1;
    }

    public void setUdf1(String udf1) {
        this.udf1 = udf1;
    }

    public String getUdf2() {
        return udf2;
    }

    public void setUdf2(String udf2) {
        this.udf2 = udf2;
    }

    public String getUdf3() {
        return udf3;
    }

    public void setUdf3(String udf3) {
        this.udf3 = udf3;
    }

    public String getUdf4() {
        return udf4;
    }

    public void setUdf4(String udf4) {
        this.udf4 = udf4;
    }

    public String getUdf5() {
        return udf5;
    }

    public void setUdf5(String udf5) {
        this.udf5 = udf5;
    }

    public String getUserCredentials() {
        return userCredentials;
    }

    public void setUserCredentials(String userCredentials) {
        this.userCredentials = userCredentials;
    }

    /**
     * In this stub offerKey has no setter, so it stays null; PayU's class also offers setOfferKey.
     */
    public String getOfferKey() {
        return offerKey;
    }
}

/* Stand-in for PayU's config (com.payu.india.Model), which can't be had here: the environment to pay in. */
package com.payu.india.Model;

import java.io.Serializable;

public class PayuConfig implements Serializable {

    private int environment;

    public void setEnvironment(int environment) {
        this.environment = environment;
    }
}

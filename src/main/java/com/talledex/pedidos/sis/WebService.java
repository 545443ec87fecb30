package com.talledex.pedidos.sis;

/**
 * Back-end address: every call goes to "http://" + host + "/" + service + "/Sistema/<op>".
 */
public class WebService {

    private String host;
    private String service;

    public String getHost() {
        return host;
    }
    public void setHost(String host) {
        this.host = host;
    }
    public String getService() {
        return service;
    }
    public void setService(String service) {
        this.service = service;
    }
}

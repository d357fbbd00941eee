package com.zalrevio.container;

/**
 * Id and status of one container, as getInfo reports it to the page (serialised by Gson).
 */
public class ContainerInfo {

    private String id;
    private String status;

    public void setId(String id) {
        this.id = id;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

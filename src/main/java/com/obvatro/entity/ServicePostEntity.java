/*
 * Wraps a list of ServiceEntity.DataBean rows; the list is null until set.
 */
package com.obvatro.entity;

import java.util.List;

/**
 * Body of /serverType/set, sent through Gson.
 */
public class ServicePostEntity {

    private List<ServiceEntity.DataBean> serverTypeList;

    public ServicePostEntity() {
    }

    public List<ServiceEntity.DataBean> getServerTypeList() {
        return serverTypeList;
    }

    /**
     * Keeps the passed list itself, so later changes to that list show here.
     */
    public void setServerTypeList(List<ServiceEntity.DataBean> serverTypeList) {
        this.serverTypeList = serverTypeList;
    }
}

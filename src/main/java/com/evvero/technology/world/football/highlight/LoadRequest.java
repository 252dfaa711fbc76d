/*
 * Mutable holder for one Glide Request, null until set. Code that shares the holder can read or
 * replace the current request.
 */
package com.evvero.technology.world.football.highlight;

import com.bumptech.glide.request.Request;

/**
 * Holds a Glide request for a target and for whoever shares the holder.
 */
public class LoadRequest {
    private Request request;

    public Request getRequest() {
        return request;
    }

    public void setRequest(Request request) {
        this.request = request;
    }
}

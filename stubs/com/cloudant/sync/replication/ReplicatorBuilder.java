/*
 * Stand-in for Cloudant sync's com.cloudant.sync.replication.ReplicatorBuilder (Cloudant sync isn't
 * served): builds a Replicator. Only pull replication (remote URI into a local DocumentStore) is
 * here. The selector is the JSON body of a selector-filtered _changes request,
 * {"selector": {...}}; a bare selector object is wrapped in one.
 */
package com.cloudant.sync.replication;

import com.cloudant.http.HttpConnectionRequestInterceptor;
import com.cloudant.sync.documentstore.DocumentStore;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The setters chain by returning the builder cast to E, so Pull's from, to and
 * addRequestInterceptors keep returning Pull. Pull's build() needs both from and to, and passes
 * the Replicator a copy of the interceptor list.
 */
public abstract class ReplicatorBuilder<S, T, E> {

    S source;
    T target;
    final List<HttpConnectionRequestInterceptor> requestInterceptors = new ArrayList<>();

    public static Pull pull() {
        return new Pull();
    }

    @SuppressWarnings("unchecked")
    public E from(S source) {
        this.source = source;
        return (E) this;
    }

    @SuppressWarnings("unchecked")
    public E to(T target) {
        this.target = target;
        return (E) this;
    }

    @SuppressWarnings("unchecked")
    public E addRequestInterceptors(HttpConnectionRequestInterceptor... interceptors) {
        requestInterceptors.addAll(Arrays.asList(interceptors));
        return (E) this;
    }

    public abstract Replicator build();

    public static class Pull extends ReplicatorBuilder<URI, DocumentStore, Pull> {

        private String selector;

        public Pull selector(String selector) {
            this.selector = selector;
            return this;
        }

        @Override
        public Replicator build() {
            if (source == null || target == null) {
                throw new IllegalStateException("A pull replication needs a source and a target");
            }
            JSONObject body = null;
            if (selector != null && !selector.isEmpty()) {
                try {
                    JSONObject parsed = new JSONObject(selector);
                    body = parsed.has("selector") ? parsed : new JSONObject().put("selector", parsed);
                } catch (JSONException e) {
                    throw new IllegalArgumentException("The selector is not a JSON object: " + selector, e);
                }
            }
            return new Replicator(source, target, body, new ArrayList<>(requestInterceptors));
        }
    }
}

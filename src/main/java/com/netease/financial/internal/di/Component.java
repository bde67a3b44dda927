/*
 * Lets a fragment reach its host's injector without knowing the host's concrete class.
 */
package com.netease.financial.internal.di;

/**
 * A host (activity) that hands its dependency component to its fragments.
 */
public interface Component {
    /**
     * Returned as Object; callers cast it to the component type they expect.
     */
    Object getComponent();
}

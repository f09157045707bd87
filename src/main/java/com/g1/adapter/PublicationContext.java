package com.g1.adapter;

/**
 * The context that a publication runs in, handed in by the caller.
 */
public interface PublicationContext {
}

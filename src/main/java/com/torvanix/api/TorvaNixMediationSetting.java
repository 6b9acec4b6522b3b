package com.torvanix.api;

/**
 * Settings a caller gives one network (keyed by its firm id); handed to that network's adapter.
 */
public interface TorvaNixMediationSetting {
}

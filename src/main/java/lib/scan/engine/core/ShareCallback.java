package lib.scan.engine.core;

/**
 * Marks the screens whose results can be shared
 */
public interface ShareCallback {
}

package posti.mobile.postimobile.di;

/**
 * Marker interface for classes that need injection.
 */
public interface Injectable {
}

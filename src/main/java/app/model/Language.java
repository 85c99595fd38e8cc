package app.model;

/**
 * The languages of the content and of the interface.
 */
public enum Language {
    GL, ES
}

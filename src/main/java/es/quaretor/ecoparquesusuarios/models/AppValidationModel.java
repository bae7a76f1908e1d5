package es.quaretor.ecoparquesusuarios.models;

/**
 * The app version check: the app sends application, operating system and version; the server
 * answers with the same and whether that version is valid (as text), its id and url.
 */
public class AppValidationModel {
    private String application;
    private String operatingSystem;
    private String version;
    /**
     * url, valid and id are filled only when a server answer is deserialized. They stay null on an
     * object built with this constructor.
     */
    private String url;
    /**
     * This is text, not a boolean, so compare it as a string.
     */
    private String valid;
    private String id;

    public AppValidationModel(String application, String operatingSystem, String version) {
        this.application = application;
        this.operatingSystem = operatingSystem;
        this.version = version;
    }

    public String getApplication() {
        return application;
    }

    public String getOperatingSystem() {
        return operatingSystem;
    }

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getValid() {
        return valid;
    }

    public String getId() {
        return id;
    }
}

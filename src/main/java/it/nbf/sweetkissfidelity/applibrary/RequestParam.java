package it.nbf.sweetkissfidelity.applibrary;

/**
 * One name/value pair of a host request, appended to the POST body as name=value.
 */
public class RequestParam {

    private String name;
    private String value;

    /**
     * Name and value are kept as given; neither is checked here.
     */
    public RequestParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}

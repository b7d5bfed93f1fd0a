package it.nbf.sweetkissfidelity;

/**
 * Classe contenente le costanti per la gestione delle lingue supportate dall'applicazione.
 * 
 * Le due liste hanno la stessa dimensione e lo stesso ordine,
 * per consentire un mapping diretto per indice.
 */
public final class LanguageConstants {
    
    /**
     * Nomi delle lingue supportate, visualizzati nell'interfaccia utente.
     */
    public static final String[] LANGUAGE_NAMES = {
        "Italiano",
    };
    
    /**
     * Codici delle lingue, nella stessa posizione dei nomi corrispondenti.
     */
    public static final String[] LANGUAGE_CODES = {
        "IT",
    };
}

package it.nbf.sweetkissfidelity;

import it.nbf.sweetkissfidelity.applibrary.SectionResponse;

import org.w3c.dom.Document;

/**
 * Classe per la gestione delle risposte relative alle date di prenotazione
 * Specializza SectionResponse per le date disponibili per le prenotazioni
 */
public class BookingDateResponse extends SectionResponse {
    
    /**
     * Costruttore con riferimento all'activity di gestione
     * 
     * @param xmlDocument Documento XML contenente la risposta
     * @param parentActivity Activity che gestisce la risposta
     */
    public BookingDateResponse(Document xmlDocument, SelectActivity parentActivity) {
        super(xmlDocument, parentActivity);
    }
    
    /**
     * Definisce il nome del tag contenitore per le date di prenotazione
     */
    @Override
    protected String getItemTagName() {
        // This tag must match the container element in the BOOKINGDATELIST reply, or no dates are
        // found.
        return "AD_ArrayOf_bookingdatelist";
    }
}

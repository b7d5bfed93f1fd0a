package it.nbf.sweetkissfidelity;

import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import it.nbf.sweetkissfidelity.applibrary.ItemList;

/**
 * Adattatore base per la selezione singola di elementi in una RecyclerView
 * Fornisce funzionalità comuni per la gestione dello stato di selezione
 */
public abstract class SingleChoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Interfaccia per la gestione degli eventi di selezione
     */
    public interface OnItemClickListener {
        void onItemClick(ItemList.ListItem item, int position);
    }
    
    // Lista degli elementi da visualizzare
    protected ItemList items;
    
    // Colori per testo ed evidenziazione
    private int textColor = Color.BLACK;
    private int highlightColor = Color.BLACK;
    
    // Posizione dell'elemento selezionato
    private int selectedPosition = -1;
    
    /**
     * Seleziona l'elemento indicato, deselezionando il precedente
     * 
     * @param position Posizione dell'elemento
     * @param notifyChange true per notificare all'adattatore le posizioni modificate
     */
    public void setSelected(int position, boolean notifyChange) {
        if (position != selectedPosition) {
            // Deseleziona l'elemento precedentemente selezionato
            if (selectedPosition != -1) {
                items.get(selectedPosition).deactivate();
                if (notifyChange) {
                    notifyItemChanged(selectedPosition);
                }
            }
    
            // Seleziona il nuovo elemento
            items.get(position).activate();
            if (notifyChange) {
                notifyItemChanged(position);
            }
    
            // Aggiorna la posizione selezionata
            selectedPosition = position;
        }
    }
    
    /**
     * Ottiene il colore del testo
     */
    protected int getTextColor() {
        return textColor;
    }
    
    /**
     * Ottiene il colore di evidenziazione
     */
    protected int getHighlightColor() {
        return highlightColor;
    }
    
    /**
     * Imposta il colore del testo
     */
    public SingleChoiceAdapter setTextColor(int color) {
        this.textColor = color;
        return this;
    }
    
    /**
     * Imposta il colore di evidenziazione
     */
    public SingleChoiceAdapter setHighlightColor(int color) {
        this.highlightColor = color;
        return this;
    }
    
    /**
     * Imposta la lista degli elementi
     */
    public SingleChoiceAdapter setItems(ItemList items) {
        this.items = items;
        return this;
    }
    
    /**
     * Imposta il listener per i click sugli elementi
     */
    public abstract SingleChoiceAdapter setOnItemClickListener(OnItemClickListener clickListener);
    
    /**
     * Classe base per i ViewHolder
     */
    public abstract class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}

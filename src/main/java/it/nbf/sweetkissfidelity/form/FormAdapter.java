/*
 * Drives a RecyclerView form built from a ClientCollection: each item is mapped to a numeric view
 * type (sections, paragraphs, links, input fields from 500 up, selects at 600), and that type
 * picks the FormItemHolder created and bound for the row. Styling and read-only settings are
 * stored here and pushed into every holder both when it is created and on each bind. Tapping a row
 * records the selected position and forwards a focus event to its holder. Select rows launch a
 * picker whose result comes back through onActivityResult with request code 1600. When editing is
 * done, validate builds newline-separated error text, and joinKeys and joinValues serialise the
 * input rows as pipe-separated lists in matching order.
 */
package it.nbf.sweetkissfidelity.form;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import it.nbf.sweetkissfidelity.ContactFormActivity;
import it.nbf.sweetkissfidelity.R;
import it.nbf.sweetkissfidelity.applibrary.ClientCollection;
import it.nbf.sweetkissfidelity.applibrary.AppUtility;
import it.nbf.sweetkissfidelity.applibrary.CrashLog;

import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

public class FormAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until setItems is called; getItemCount then returns 0, so the scanning methods return
     * empty results and validate returns an empty string.
     */
    ClientCollection items;
    /**
     * Used for string resources in validate, handed to every holder, and compared against
     * ContactFormActivity to size text areas.
     */
    Activity activity;
    /**
     * Passed to every holder at creation and on each bind; select rows disable their button when
     * it is true.
     */
    Boolean readOnly = false;
    int textColor = Color.BLACK;
    /**
     * Passed to holders as their tint: URL rows colour their icon with it, while select rows
     * ignore it.
     */
    int hintColor = Color.DKGRAY;

    /**
     * Row most recently tapped, or -1 before any tap. It is set by row clicks and by
     * SelectFormViewHolder before it opens the picker, and the click handler compares against it
     * to detect a second tap on the same row.
     */
    private int selectedPosition = -1;
    private int firstInputPosition = -1;
    /**
     * -1 means no weight was set; SelectFormViewHolder applies custom layout weights only when
     * labelWeight differs from -1.
     */
    private int fieldWeight =-1;
    private int labelWeight =-1;
    private RecyclerView recyclerView;

    public FormAdapter(Activity activity){
        this.activity = activity;
    }

    // view types from 500 on are input fields
    private boolean isInputType(int typeID){
        // True for every input and select type, whether the field is mandatory or not.
        if (typeID>=500){
            return true;
        }
        return false;
    }
    public int getLabelWeight(){
        return this.labelWeight;
    }
    /**
     * Concatenates the values of input rows only (view type 500 or more, selects included), each
     * followed by a pipe, then drops the last pipe: values a, empty and c give "a||c". Rows are
     * taken in list order, so the result lines up field by field with joinKeys.
     */
    public String joinValues(){

        String retval="";
        for (int i=0;i<getItemCount();i++) {

            if (isInputType(getItemViewType(i)) ) {
                retval += items.get(i).getValue() + "|";
            }
        }
        if (!retval.equals("")) {
            retval = retval.substring(0, retval.length() - 1);
        }
        return retval;
    }
    /**
     * Rows with equal Param05 form a group. A row ends its group when it is the last row or the
     * next row has a different Param05. Select holders use this to draw a bottom border.
     */
    public boolean isLastOfGroup(int position){
        if ((position+1)==items.size()){
            return true;
        }else
        if (!items.get(position).getParam05().equals(items.get(position+1).getParam05())){
            return true;
        }
        return false;
    }
    /**
     * Only request code 1600, which SelectFormViewHolder uses to open SelectActivity, is handled.
     * The row index comes back in ELEMENT_LIST_POSITION and the chosen text in SELECTED_VALUE, and
     * only that row is rebound. Any exception, such as one from a null data intent, is logged and
     * the form is left as it was.
     */
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data){
        if (requestCode==1600) {
            try {
                int position;
                position = data.getIntExtra("ELEMENT_LIST_POSITION", -1);
                items.get(position).setValue(data.getStringExtra("SELECTED_VALUE"));
                notifyItemChanged(position);
            } catch (Exception ex) {
                CrashLog.logException("SP_SPFormAdapter",ex);
            }
        }
    }
    /**
     * Notifies a full data change and reattaches the adapter so every holder is recreated.
     * recyclerView is set only in onAttachedToRecyclerView, so calling this before attachment
     * throws and the error is logged.
     */
    public void refresh(){
        try {
            this.notifyDataSetChanged();
            recyclerView.setAdapter(this);
        }catch (Exception err){
            CrashLog.logCaughtException("SP_SPFormAdapter","100-",err);
        }
    }
    /**
     * The setters return this so calls can be chained; a new setting reaches a holder only when
     * that holder is next created or bound.
     */
    public FormAdapter setReadOnly(Boolean value){
        this.readOnly = value;
        return this;
    }
    /**
     * Recomputes firstInputPosition for the new rows; later changes made directly to the
     * collection are not reflected there until setItems is called again.
     */
    public FormAdapter setItems(ClientCollection items){
        this.items = items;
        updateFirstInputPosition();
        return this;
    }
    public FormAdapter setHintColor(int color){
        this.hintColor = color;
        return this;
    }
    protected FormAdapter updateFirstInputPosition() {
        // If no input row exists, the previous firstInputPosition, initially -1, is kept.
        for (int i = 0; i < getItemCount(); i++) {
            if (isInputType(getItemViewType(i))) {
                firstInputPosition = i;
                break;
            }
        }
        return this;
    }
    public FormAdapter setFieldWeight(int value){
        this.fieldWeight = value;
        return this;
    }
    public FormAdapter setTextColor(int textColor){
        this.textColor = textColor;
        return this;
    }
    public FormAdapter setLabelWeight(int value){
        this.labelWeight = value;
        return this;
    }

    public void setSelectedPosition(int pos){
        this.selectedPosition = pos;
    }
    /**
     * Sets description as the value of the first row whose code equals value and whose setValue
     * accepts it, rebinds that row and returns true. If no row matches, or every matching setValue
     * returns false, nothing changes and false is returned.
     */
    public boolean selectValue(String value, String description){
        for (int i=0;i<getItemCount(); i++) {
            if (items.get(i).getCode().equals(value) && items.get(i).setValue(description)){
                notifyItemChanged(i);
                return true;
            }
        }
        return false;
    }
    @Override
    public int getItemCount() {
        return  items == null ? 0 : items.size();
    }

    /**
     * Section rows return 100 before Param03 is read; otherwise Param03 and, for INPUT, Param02
     * pick the code. onCreateViewHolder and validate switch on the same codes, and isInputType
     * treats 500 and above as input, so any new code must respect that split.
     */
    @Override
    public int getItemViewType(int position) {

        if (items.get(position).isSection()){
            return 100;
        }
        switch (items.get(position).getParam03()){
            case "PARAGRAPH"    : return 200;
            case "URL"          : return 300;
            case "INPUT"        : {
                switch (items.get(position).getParam02()){
                    case "EMAIL"        : return 503;
                    case "NUMBER"       : return  505;
                    case "TEL"          : return 504;
                    case "DATE"         : return 501;
                    case "CHECKBOX"     : return 502;
                    case "TEXTAREA"     : return 506;
                    case "PASSWORD"     : return 507;
                    case "HIDDEN"       : return  508;
                    case "TEXT"         : return 500;
                    default:
                        // An unknown INPUT subtype falls back to plain text, so it is still
                        // validated as an input type.
                        return  500;
                }
            }

            case "SELECT"       : {
                return 600;
            }

            // Unknown row kinds get 0, which onCreateViewHolder renders as a paragraph and
            // isInputType excludes from the joins and the required check.
            default:
                return 0;
        }


    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Keeps the view so refresh can reattach the adapter.
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ((FormItemHolder)holder).setTextColor(textColor).setTint(hintColor).setReadOnly(readOnly);
        ((FormItemHolder)holder).bind(items.get(position),position);

        // The listener captures this bind's position. The second argument to onFocusChange is true
        // only when the same row is tapped twice in a row: tapping row 3 after row 1 passes false,
        // and tapping row 3 again passes true.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int previousPosition = selectedPosition;
                selectedPosition=position;
                ((FormItemHolder)holder).onFocusChange(v,(previousPosition==position));

            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Codes 600 and 601 both give a select row, and every input code except 502 and 506 shares
        // the single-line text holder. Any other code, including 0, gets a paragraph.
        RecyclerView.ViewHolder item = null;
        switch (viewType){
            case 100: {
                item = new TitleRowViewHolder(parent);
                break;
            }
            case 200: {
                item = new ParagraphHolder(parent);
                break;
            }
            case 300: {
                item = new UrlFormViewHolder(parent);
                break;
            }
            case 600: {
                item = new SelectFormViewHolder(parent);
                break;
            }
            case 601: {
                item = new SelectFormViewHolder(parent);
                break;
            }
            case 502: {
                item = new InputCheckBoxHolder(parent);
                break;
            }
            case 506: {
                // Text areas on ContactFormActivity are given a height of 250dp in pixels through
                // applyHeight.
                if (this.activity.getClass().getName().equals(ContactFormActivity.class.getName())){
                    item = new InputTextAreaHolder(parent);
                    ((InputTextAreaHolder)item).applyHeight(AppUtility.dpToPixels(this.activity,250));
                }else {
                    item = new InputTextAreaHolder(parent);
                }
                break;
            }

            case 503:
            case 505:
            case 500:
            case 504:
            case 501:
            case 507:
            case 508:
                item = new InputTextHolder(parent);
                break;

            default:
                item = new ParagraphHolder(parent);
                break;
        }
        // Every holder is configured through the FormItemHolder setters before it is returned;
        // select holders need the adapter and the activity set here because their bind and click
        // handler use both.
        return (RecyclerView.ViewHolder) ((FormItemHolder)item).setViewType(viewType).setActivity(activity).setAdapter(this).setTextColor(textColor).setTint(hintColor).setReadOnly(readOnly);
    }

    /**
     * Returns an empty string when every row passes; otherwise it returns one localized line per
     * problem, each naming the field by Param04. A required input (flag S) that is empty gets only
     * the mandatory message. Any other row with a non-empty value goes through the format check
     * for its type and then the length checks. Any exception, such as one from a non-numeric
     * length limit, discards the collected lines and returns the generic error message instead.
     */
    public String validate(){
        String Messaggero="";
        try {
            boolean esitoC;
            for (int i = 0; i < getItemCount(); i++) {

                // Validazione Campi Obbligatori
                if (isInputType(getItemViewType(i)) && items.get(i).getRequiredFlag().equals("S") && items.get(i).getValue().equals("")) {
                    Messaggero += String.format(activity.getString(R.string.lbl_campo_obbligatorio), items.get(i).getParam04()) + "\n";
                } else {
                    // Validazione formato
                    if (!items.get(i).getValue().equals("")) {
                        // esitoC stays true only while this row has no error, so each row adds at
                        // most one message.
                        esitoC = true;
                        switch (getItemViewType(i)) {
                            case 501: {
                                // Dates must be dd/MM/yyyy with exactly 10 characters after
                                // trimming. Strict parsing rejects impossible days, so day 31 in
                                // month 02 throws and gets the same date-format message as a wrong
                                // length.
                                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                                format.setLenient(false);
                                try {
                                    if (items.get(i).getValue().trim().length()==10) {
                                        format.parse(items.get(i).getValue().trim());
                                    } else {
                                        Messaggero += String.format(activity.getString(R.string.lbl_campo_formatodata), items.get(i).getParam04()) + "\n";
                                        esitoC = false;
                                    }
                                } catch (Exception ex) {
                                    CrashLog.logException("SP_SPFormAdapter",ex);
                                    esitoC = false;
                                    Messaggero += String.format(activity.getString(R.string.lbl_campo_formatodata), items.get(i).getParam04()) + "\n";
                                }
                                break;
                            }
                            case 503: {
                                if (!Patterns.EMAIL_ADDRESS.matcher(items.get(i).getValue().trim()).matches()) {
                                    esitoC = false;
                                    Messaggero += String.format(activity.getString(R.string.lbl_campo_formatomail), items.get(i).getParam04()) + "\n";
                                }
                                break;
                            }
                            case 504: {
                                // Accepts an optional leading plus followed by 6 to 14 digits:
                                // "+1234567" passes, while "12345" (five digits) and "12 345678"
                                // (a space) fail.
                                if (!Pattern.compile("^((\\+)|())[0-9]{6,14}$").matcher(items.get(i).getValue().trim()).matches()) {
                                    esitoC = false;
                                    Messaggero += String.format(activity.getString(R.string.lbl_campo_formatotel), items.get(i).getParam04()) + "\n";
                                }
                                break;
                            }
                        }
                        if (esitoC) {
                            // Param08 is the minimum and getMaxLength the maximum length of the
                            // trimmed value, and null or blank limits are skipped. The maximum is
                            // checked only when the minimum passed. With Param08 "3", the value "
                            // ab " trims to 2 characters and fails.
                            if (items.get(i).getParam08() != null && !items.get(i).getParam08().equals("") && items.get(i).getValue().trim().length() < Integer.parseInt(items.get(i).getParam08())) {
                                Messaggero += String.format(activity.getString(R.string.lbl_campo_minlen), items.get(i).getParam04(), items.get(i).getParam08()) + "\n";
                                esitoC = false;
                            }
                            if (esitoC && items.get(i).getMaxLength() != null && !items.get(i).getMaxLength().equals("") && items.get(i).getValue().trim().length() > Integer.parseInt(items.get(i).getMaxLength())) {
                                Messaggero += String.format(activity.getString(R.string.lbl_campo_maxlen), items.get(i).getParam04(), items.get(i).getMaxLength()) + "\n";
                                esitoC = false;
                            }
                        }
                    }
                }

            }
        }catch (Exception ex){
            CrashLog.logException("SP_SPFormAdapter",ex);
            Messaggero=activity.getString(R.string.lbl_erroreope);
        }
        return Messaggero;
    }
    public int getFirstInputPosition(){
        return firstInputPosition;
    }

    public int getFieldWeight(){
        return fieldWeight;
    }

    /**
     * Uses the same row selection and format as joinValues but takes each input row's code, so the
     * nth key pairs with the nth value.
     */
    public String joinKeys(){

        String retval="";
        for (int i=0;i<getItemCount();i++) {
            if (isInputType(getItemViewType(i))) {
                retval+=items.get(i).getCode() + "|";
            }
        }
        if (!retval.equals("")) {
            retval = retval.substring(0, retval.length() - 1);
        }
        return retval;
    }
}

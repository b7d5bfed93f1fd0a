/*
 * Defines an indexed, parcelable list of client items. Each item is either a section header or a
 * leaf field with a code, title, value, numbered parameters, a required flag and a maximum length,
 * and it can be given a new value.
 */
package it.nbf.sweetkissfidelity.applibrary;

import android.os.Parcelable;

public interface ClientCollection extends Parcelable {

    public ClientItem get(final int position);

    public int size();


    public interface ClientItem extends Parcelable {
        public boolean isLeaf();

        public boolean isSection();

        public String getTitle();

        public String getRequiredFlag();

        public String getSectionTitle();

        public String getCode();

        public String getParam01();

        public String getParam02();

        public String getParam03();

        public String getParam04();

        public String getParam05();

        public String getParam06();

        public String getParam07();

        public String getParam08();

        public String getValue();

        public String getMaxLength();

        public boolean setValue(String newValue);
    }
}

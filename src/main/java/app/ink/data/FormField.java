package app.ink.data;

import android.graphics.RectF;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.annotation.Annotation;
import common.CloseablesKt;

/**
 * Node of a form-field tree whose kids hold FormFields, cast without checks. Ordered by fullName;
 * equal only with the same class, object number and full name.
 */
public abstract class FormField implements Comparable {

    /**
     * The pdf.
     */
    public PDF pdf;

    /**
     * The object number.
     */
    public int objectNumber;

    /**
     * The full name.
     */
    public String fullName;

    /**
     * The legacy name.
     */
    @Deprecated
    public String legacyName;

    /**
     * The field flags.
     */
    public int fieldFlags;
    public ArrayList kids;

    /**
     * The value.
     */
    public String value;

    /**
     * The readOnly.
     */
    public boolean readOnly;

    /**
     * The required.
     */
    public boolean required;

    public String typeName;

    /**
     * Instantiates a new form field.
     *
     * @param pdf               the pdf
     * @param objectNumber      the object number
     * @param fullName          the full name
     * @param fieldFlags        the field flags
     * @param defaultFieldValue the default field value
     */
    public FormField(PDF pdf, int objectNumber, String fullName, int fieldFlags, String defaultFieldValue) {
        this.pdf = pdf;
        this.objectNumber = objectNumber;
        this.fullName = fullName;
        this.fieldFlags = fieldFlags;

        this.value = defaultFieldValue;

        kids = new ArrayList();
    }

    /**
     * Find by number.
     *
     * @param objectNumber the object number
     * @return the form field
     */
    public final FormField findByNumber(int objectNumber) {
        // Depth-first, parent before children; returns the first match, or null when none is
        // found.
        if (objectNumber == this.objectNumber) return this;

        FormField ff = null;
        for (Object k : kids) {
            FormField kid = (FormField) k;
            if ((ff = kid.findByNumber(objectNumber)) != null) break;
        }

        return ff;
    }

    /**
     * Find by name.
     *
     * @param foundFields the found fields
     * @param name        the name
     * @return the form field
     */
    public final FormField findByName(ArrayList foundFields, String name) {
        String fullName = this.fullName;
        if (!TextUtils.isEmpty(LibConfiguration.POSTFIX_FORMFIELD_IGNORE) && !TextUtils.isEmpty(fullName)) {
            // A configured postfix is cut at its last occurrence, but not when that occurrence
            // starts the name.
            int idx = fullName.lastIndexOf(LibConfiguration.POSTFIX_FORMFIELD_IGNORE);
            if (idx > 0) fullName = fullName.substring(0, idx);
        }

        // Fields already in foundFields are skipped, so repeated calls with one list return
        // successive fields sharing a name. A null list always returns the first.
        if (name.equals(fullName) && (foundFields == null || !foundFields.contains(this))) {
            if (foundFields != null) foundFields.add(this);
            return this;
        }

        FormField ff = null;
        for (Object k : kids) {
            FormField kid = (FormField) k;
            if ((ff = kid.findByName(foundFields, name)) != null) break;
        }

        return ff;
    }

    @Override
    public final int compareTo(Object o) {
        // Negating the reversed compare gives this.fullName.compareTo(o.fullName); a null fullName
        // throws.
        return 0 - ((FormField) o).fullName.compareTo(this.fullName);
    }

    /**
     * Gets the object number.
     *
     * @return the object number
     */
    public final int getObjectNumber() {
        return objectNumber;
    }

    @Override
    public final boolean equals(Object o) {
        return (o != null && o.getClass().equals(this.getClass())) ? (((FormField) o).objectNumber == this.objectNumber && ((FormField) o).fullName.equals(this.fullName)) : false;
    }

    /**
     * Flatten.
     *
     * @return the array list
     */
    public final ArrayList flatten() {
        ArrayList list = new ArrayList();

        // Only leaves that are not virtual fields are collected.
        boolean isNode = CloseablesKt.hasItems(kids) || (this instanceof VirtualField);

        if (!isNode) {
            list.add(this);
        } else if (CloseablesKt.hasItems(kids)) {
            for (Object o : kids) {
                FormField kid = (FormField) o;
                list.addAll(kid.flatten());
            }
        }

        return list;
    }

    /**
     * Gets the value.
     *
     * @return the value
     */
    public final String getValue() {
        // A null value reads as an empty string.
        return (this.value != null) ? this.value : "";
    }

    /**
     * Gets the short name.
     *
     * @return the short name
     */
    public final String getShortName() {
        String fullName = this.fullName;
        if (!TextUtils.isEmpty(LibConfiguration.POSTFIX_FORMFIELD_IGNORE) && !TextUtils.isEmpty(fullName)) {
            int idx = fullName.lastIndexOf(LibConfiguration.POSTFIX_FORMFIELD_IGNORE);
            if (idx > 0) fullName = fullName.substring(0, idx);
        }

        // Keeps the text after the last dot, e.g. "a.b.c" gives "c".
        return fullName.substring(fullName.lastIndexOf('.') + 1);
    }

    /**
     * Gets the type name.
     *
     * @return the type name
     */
    public abstract String getTypeName();

    /**
     * Gets the escaped value.
     *
     * @return the escaped value
     */
    public final String getEscapedValue() {
        String value = getValue();
        if (CloseablesKt.hasText(value)) {
            // "&" must be replaced first, or the ampersands of the entities added next would be
            // escaped again.
            value = value
                    .replaceAll("&", "&amp;")
                    .replaceAll("<", "&lt;")
                    .replaceAll(">", "&gt;")
                    .replaceAll("'", "&apos;")
                    .replaceAll("\"", "&quot;");
        }

        return value;
    }

    /**
     * Checks if is read only.
     *
     * @return true, if is read only
     */
    public final boolean isReadOnly() {
        return readOnly;
    }

    /**
     * To xml.
     *
     * @return the XML text
     */
    public String toXml() {
        // Array indices are dropped from the element name, e.g. "name[2]" becomes "name".
        String typeName = getShortName().replaceAll("\\[[0-9]+\\]", "");

        StringBuffer buf = new StringBuffer();

        buf.append("<" + typeName + ">");

        if (CloseablesKt.hasItems(kids)) {
            Object[] formNodes = kids.toArray();

            for (Object formNode : formNodes) {
                FormField formField = (FormField) formNode;

                buf.append(formField.toXml());
            }
        } else {
            buf.append("<index>");
            buf.append(this.objectNumber);
            buf.append("</index>");

            buf.append("<flags ");
            buf.append("required=\"" + (this.required ? "true" : "false") + "\" ");
            buf.append("readOnly=\"" + (this.readOnly ? "true" : "false") + "\" ");
            buf.append("/>");

            // The full name goes into CDATA unescaped, unlike the value.
            buf.append("<title><![CDATA[");
            buf.append(this.fullName);
            buf.append("]]></title>");

            buf.append("<value>");
            if (CloseablesKt.hasText(this.value)) {
                buf.append(this.getEscapedValue());
            }
            buf.append("</value>");

            buf.append("<appearences>");
            List<Annotation> annots = this.pdf.getFormService().getFieldAnnotations(this);
            if (CloseablesKt.hasItems(annots)) {
                for (Annotation annot : annots) {
                    buf.append("<appearence ");
                    // Bounds are taken at scale 1.0 and written as left,top,right,bottom.
                    RectF boundsInPage = annot.getBoundsInPage(1.0f);
                    buf.append("page=\"" + annot.page + "\" ");
                    buf.append("boundsInPage=\"" + boundsInPage.left + "," + boundsInPage.top + "," + boundsInPage.right + "," + boundsInPage.bottom + "\" ");
                    buf.append("/>");
                }
            }
            buf.append("</appearences>");
        }

        buf.append("</" + typeName + ">");

        return buf.toString();
    }

}

/*
 * Holds a document returned with a delivery: its content, name, type and format as strings, plus a
 * list of error strings. Each field is mapped by @SerializedName to a camelCase JSON key identical
 * to the field name. The empty constructor leaves all fields null for Gson to fill. The
 * all-arguments constructor and the setters store values as given, so the errors list is shared
 * with whoever supplied it.
 */
package pt.ctt.d2.courier.datamodel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeliveryDocument
{
    /**
     * Content is kept as a single String with no decoding here, and this class does not use
     * documentFormat to interpret it.
     */
    @SerializedName("documentContent") private String documentContent;
    @SerializedName("documentName") private String documentName;
    @SerializedName("documentType") private String documentType;
    @SerializedName("documentFormat") private String documentFormat;
    @SerializedName("errorsData") private List<String> errorsData;

    public DeliveryDocument()
    {

    }

    public String getDocumentContent() {
        return documentContent;
    }

    public String getDocumentFormat() {
        return documentFormat;
    }

    public String getDocumentName() {
        return documentName;
    }

    public String getDocumentType() {
        return documentType;
    }

    public List<String> getErrorsData() {
        return errorsData;
    }

    public void setDocumentContent(String documentContent) {
        this.documentContent = documentContent;
    }

    public void setDocumentFormat(String documentFormat) {
        this.documentFormat = documentFormat;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public void setErrorsData(List<String> errorsData) {
        this.errorsData = errorsData;
    }

    public DeliveryDocument(String documentContent, String documentName, String documentType, String documentFormat, List<String> errorsData)
    {
        this.documentContent = documentContent;
        this.documentName = documentName;
        this.documentType = documentType;
        this.documentFormat = documentFormat;
        this.errorsData = errorsData;
    }
}

/*
 * Holds one comment on an interview, built from a server JSON object with its author, the
 * interview it belongs to, the comment text and a date. It is passed between Android components as
 * a Parcelable, with the nested Entrevista parceled inside it. equals and hashCode depend on pk
 * alone.
 */
package com.priberia.lapapaya.dto;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class ComentarioEntrevista implements Parcelable {
    private static final String TAG = "ComentarioEntrevista";
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private static final SimpleDateFormat sdfInverso = new SimpleDateFormat("d/MMM/yyyy", Locale.getDefault());
    private Integer pk;
    private Usuario autor;
    private Entrevista entrevista;
    private String comentario;
    private Date fecha;


    public static final Parcelable.Creator<ComentarioEntrevista> CREATOR = new Parcelable.Creator<ComentarioEntrevista>() {
        @Override
        public ComentarioEntrevista createFromParcel(Parcel source) {
            return new ComentarioEntrevista(source);
        }

        @Override
        public ComentarioEntrevista[] newArray(int size) {
            return new ComentarioEntrevista[size];
        }
    };

    /**
     * A missing id becomes 0 and a missing comentario an empty string. A missing entrevista key
     * yields null, which the Entrevista constructor accepts by leaving all of its fields unset.
     */
    public ComentarioEntrevista(JSONObject json) {
        pk = json.optInt("id");
        JSONObject autorJson = json.optJSONObject("autor");
        autor = new Usuario(autorJson);
        JSONObject entrevistaJson = json.optJSONObject("entrevista");
        entrevista = new Entrevista(entrevistaJson);
        comentario = json.optString("comentario");
        String strFecha = json.optString("fecha");

        // A missing or malformed date makes parse throw; the exception is logged and fecha stays
        // null.
        try {
            if (strFecha != null)
                fecha = sdf.parse(strFecha);
        } catch (ParseException pe) {
            Log.w(TAG, "Error parseando fechas", pe);
        }
    }

    /**
     * Formats fecha as day/month name/year in the device locale; expects fecha to be set.
     */
    public String getFechaUploadStr() {
        return sdfInverso.format(fecha);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ComentarioEntrevista that = (ComentarioEntrevista) o;

        // Equal when both pk values are null or both hold the same value.
        return !(pk != null ? !pk.equals(that.pk) : that.pk != null);

    }

    @Override
    public int hashCode() {
        return pk != null ? pk.hashCode() : 0;
    }

    public Integer getPk() {
        return pk;
    }

    public void setPk(Integer pk) {
        this.pk = pk;
    }

    public Usuario getAutor() {
        return autor;
    }

    public void setAutor(Usuario autor) {
        this.autor = autor;
    }

    public Entrevista getEntrevista() {
        return entrevista;
    }

    public void setEntrevista(Entrevista entrevista) {
        this.entrevista = entrevista;
    }

    public String getComentario() {
        return comentario;
    }

    public void setComentario(String comentario) {
        this.comentario = comentario;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must match the Parcel constructor's order: pk, author, interview, text, then the date as
     * epoch millis with -1 meaning null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.pk);
        dest.writeParcelable(this.autor, 0);
        dest.writeParcelable(this.entrevista, 0);
        dest.writeString(this.comentario);
        dest.writeLong(this.fecha != null ? this.fecha.getTime() : -1);
    }

    private ComentarioEntrevista(Parcel in) {
        this.pk = (Integer) in.readValue(Integer.class.getClassLoader());
        this.autor = in.readParcelable(Usuario.class.getClassLoader());
        this.entrevista = in.readParcelable(Entrevista.class.getClassLoader());
        this.comentario = in.readString();
        long tmpFecha = in.readLong();
        // A -1 marker restores a null date.
        this.fecha = tmpFecha == -1 ? null : new Date(tmpFecha);
    }
}

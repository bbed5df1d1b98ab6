/*
 * Turns a JSON meme record into an object that can be passed between Android components as a
 * Parcelable, with identity decided by pk alone. The JSON constructor fills each field through opt
 * lookups, so missing keys become defaults instead of exceptions, and it builds the author and
 * theme from their nested objects. The upload date is parsed with the shared yyyy-MM-dd format and
 * stays null when parsing fails. writeToParcel and the private Parcel constructor must handle the
 * fields in the same order, because a Parcel carries no field names.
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

public class Meme implements Parcelable {
    private static final String TAG = "Meme";

    /**
     * Shared by parsing in the JSON constructor and formatting in getFechaUploadStr, so both use
     * the same day-only pattern with no time of day.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    private Integer pk;
    private Usuario autor;
    private TemaMeme tema;
    private String titulo;
    private String imagen;
    private String imagenThumb;
    private Date fechaUpload;
    private String shortUrl;
    private boolean liked;

    public Meme(JSONObject json) {
        // optInt gives 0 when id is absent or not a number, so pk is never null when built from
        // JSON.
        pk = json.optInt("id");
        JSONObject autorJson = json.optJSONObject("autor");
        autor = new Usuario(autorJson);
        JSONObject temaJson = json.optJSONObject("tema");
        tema = new TemaMeme(temaJson);
        titulo = json.optString("titulo");
        imagen = json.optString("imagen");
        imagenThumb = json.optString("imagen_thumb");
        // With no thumbnail sent, the full image stands in, so getImagenThumb still yields an
        // image URL.
        if (imagenThumb == null || imagenThumb.isEmpty()) {
            imagenThumb = imagen;
        }
        shortUrl = json.optString("short_url");
        liked = json.optBoolean("user_liked", false);
        String strUpload = json.optString("fechaUpload");
        // optString returns an empty string, not null, for a missing key, so an absent date still
        // reaches parse, ends in the logged ParseException and leaves fechaUpload null.
        if (strUpload != null) {
            try {
                fechaUpload = sdf.parse(strUpload);
            } catch (ParseException pe) {
                Log.w(TAG, "Error parseando fechas", pe);
            }
        }
    }

    /**
     * Empty while fechaUpload is null, as after a missing or malformed upload date.
     */
    public String getFechaUploadStr() {
        return fechaUpload != null ? sdf.format(fechaUpload) : "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Meme meme = (Meme) o;

        // Equal when both pks are null or hold the same value; no other field counts, matching
        // hashCode.
        return !(pk != null ? !pk.equals(meme.pk) : meme.pk != null);

    }

    @Override
    public int hashCode() {
        return pk != null ? pk.hashCode() : 0;
    }

    public Integer getPk() {
        return pk;
    }

    public Usuario getAutor() {
        return autor;
    }

    public TemaMeme getTema() {
        return tema;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getImagen() {
        return imagen;
    }

    public String getImagenThumb() {
        return imagenThumb;
    }

    public Date getFechaUpload() {
        return fechaUpload;
    }

    public String getShortUrl() {
        return shortUrl;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.pk);
        dest.writeParcelable(this.autor, 0);
        dest.writeParcelable(this.tema, 0);
        dest.writeString(this.titulo);
        dest.writeString(this.imagen);
        dest.writeString(this.imagenThumb);
        // A null date is written as -1, which the Parcel constructor turns back into null.
        dest.writeLong(fechaUpload != null ? fechaUpload.getTime() : -1);
        dest.writeString(this.shortUrl);
        dest.writeByte(liked ? (byte) 1 : (byte) 0);
    }

    public static final Parcelable.Creator<Meme> CREATOR = new Parcelable.Creator<Meme>() {
        public Meme createFromParcel(Parcel source) {
            return new Meme(source);
        }

        public Meme[] newArray(int size) {
            return new Meme[size];
        }
    };

    private Meme(Parcel in) {
        // readValue restores a null pk as null, which a plain int read could not.
        this.pk = (Integer) in.readValue(Integer.class.getClassLoader());
        this.autor = in.readParcelable(Usuario.class.getClassLoader());
        this.tema = in.readParcelable(TemaMeme.class.getClassLoader());
        this.titulo = in.readString();
        this.imagen = in.readString();
        this.imagenThumb = in.readString();
        long tmpFechaUpload = in.readLong();
        this.fechaUpload = tmpFechaUpload == -1 ? null : new Date(tmpFechaUpload);
        this.shortUrl = in.readString();
        this.liked = in.readByte() != 0;
    }
}

/*
 * Holds one interview entry built from a server JSON object, with its video and image URLs,
 * counts, tags, share link and like state, and passes it between Android components as a
 * Parcelable. equals and hashCode depend on pk alone. Other classes, such as ComentarioEntrevista,
 * embed it and may hand it a null JSON object, which this class accepts.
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

public class Entrevista implements Parcelable {
    private static final String TAG = "Entrevista";
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private static final SimpleDateFormat sdfInverso = new SimpleDateFormat("d/MMM/yyyy", Locale.getDefault());
    private Integer pk;
    private String titulo;
    private String descripcion;
    private String video;
    private String imagen;
    private String imagenThumb;
    private Date fechaUpload;
    private Integer reprods;
    private Integer likes;
    private String tags;
    private String shortUrl;
    private boolean liked;


    public static final Parcelable.Creator<Entrevista> CREATOR = new Parcelable.Creator<Entrevista>() {
        @Override
        public Entrevista createFromParcel(Parcel source) {
            return new Entrevista(source);
        }

        @Override
        public Entrevista[] newArray(int size) {
            return new Entrevista[size];
        }
    };

    /**
     * A null json leaves every field at its Java default: pk, the counts and the strings null,
     * liked false. Otherwise a missing id and missing counts become 0, and missing strings become
     * empty.
     */
    public Entrevista(JSONObject json) {
        if (json != null) {
            pk = json.optInt("id");
            titulo = json.optString("titulo");
            descripcion = json.optString("descripcion");
            video = json.optString("video");
            imagen = json.optString("imagen");
            imagenThumb = json.optString("imagen_thumb");
            // Without a thumbnail the full image URL is used, so getImagenThumb has a value
            // whenever imagen does.
            if (imagenThumb == null || imagenThumb.isEmpty())
                imagenThumb = imagen;
            reprods = json.optInt("reprods");
            likes = json.optInt("likes");
            tags = json.optString("tags");
            shortUrl = json.optString("short_url");
            liked = json.optBoolean("user_liked", false);
            String strUpload = json.optString("fechaUpload");

            // A missing or malformed date makes parse throw; the exception is logged and
            // fechaUpload stays null.
            try {
                if (strUpload != null)
                    fechaUpload = sdf.parse(strUpload);
            } catch (ParseException pe) {
                Log.w(TAG, "Error parseando fechas", pe);
            }
        }
    }

    /**
     * Formats the upload date as day/month name/year in the device locale. Expects fechaUpload to
     * be set; it is null after a parse failure, a null json or a -1 parcel marker.
     */
    public String getFechaUploadStr() {
        return sdfInverso.format(fechaUpload);
    }

    /**
     * Requires a non-null count, which the JSON constructor sets whenever it receives a non-null
     * object.
     */
    public void aumentaReprods() {
        reprods++;
    }

    public void aumentaLikes() {
        likes++;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Entrevista that = (Entrevista) o;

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

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getVideo() {
        return video;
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

    public Integer getReprods() {
        return reprods;
    }

    public Integer getLikes() {
        return likes;
    }

    public void setLikes(Integer likes) {
        this.likes = likes;
    }

    public String getTags() {
        return tags;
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

    /**
     * A parcel is read back by position, so this order must match the Parcel constructor. The date
     * goes as epoch millis with -1 meaning null, and liked as one byte.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.pk);
        dest.writeString(this.titulo);
        dest.writeString(this.descripcion);
        dest.writeString(this.video);
        dest.writeString(this.imagen);
        dest.writeString(this.imagenThumb);
        dest.writeLong(this.fechaUpload != null ? this.fechaUpload.getTime() : -1);
        dest.writeValue(this.reprods);
        dest.writeValue(this.likes);
        dest.writeString(this.tags);
        dest.writeString(this.shortUrl);
        dest.writeByte(liked ? (byte) 1 : (byte) 0);
    }

    /**
     * Mirrors writeToParcel's order; a -1 millis value becomes a null date.
     */
    private Entrevista(Parcel in) {
        this.pk = (Integer) in.readValue(Integer.class.getClassLoader());
        this.titulo = in.readString();
        this.descripcion = in.readString();
        this.video = in.readString();
        this.imagen = in.readString();
        this.imagenThumb = in.readString();
        long tmpFechaUpload = in.readLong();
        this.fechaUpload = tmpFechaUpload == -1 ? null : new Date(tmpFechaUpload);
        this.reprods = (Integer) in.readValue(Integer.class.getClassLoader());
        this.likes = (Integer) in.readValue(Integer.class.getClassLoader());
        this.tags = in.readString();
        this.shortUrl = in.readString();
        this.liked = in.readByte() != 0;
    }
}

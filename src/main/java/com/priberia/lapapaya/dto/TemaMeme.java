/*
 * Holds a meme theme, built either from just an id or from a JSON record, and passes it between
 * Android components as a Parcelable. Two themes are equal exactly when their pks match, with null
 * equal only to null. The Parcel writer and the private Parcel constructor handle the same five
 * fields in the same order.
 */
package com.priberia.lapapaya.dto;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class TemaMeme implements Parcelable {

    private Integer pk;
    private String tema;
    private String mecanica;
    private String imagen;
    private String imagenThumb;

    /**
     * Gives a theme with only pk set; the text and image fields stay null.
     */
    public TemaMeme(Integer pk) {
        this.pk = pk;
    }

    public TemaMeme(JSONObject json) {
        // A null JSON object yields a theme whose fields, pk included, are all null, so equals
        // treats it as equal to any other such theme.
        if (json != null) {
            pk = json.optInt("id");
            tema = json.optString("tema");
            mecanica = json.optString("mecanica");
            imagen = json.optString("imagen");
            imagenThumb = json.optString("imagen_thumb");
            // Without a thumbnail the full image is reused, as Meme does.
            if (imagenThumb == null || imagenThumb.isEmpty()) {
                imagenThumb = imagen;
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TemaMeme temaMeme = (TemaMeme) o;

        return !(pk != null ? !pk.equals(temaMeme.pk) : temaMeme.pk != null);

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

    public String getTema() {
        return tema;
    }

    public void setTema(String tema) {
        this.tema = tema;
    }

    public String getMecanica() {
        return mecanica;
    }

    public void setMecanica(String mecanica) {
        this.mecanica = mecanica;
    }

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public String getImagenThumb() {
        return imagenThumb;
    }

    public void setImagenThumb(String imagenThumb) {
        this.imagenThumb = imagenThumb;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.pk);
        dest.writeString(this.tema);
        dest.writeString(this.mecanica);
        dest.writeString(this.imagen);
        dest.writeString(this.imagenThumb);
    }

    public static final Parcelable.Creator<TemaMeme> CREATOR = new Parcelable.Creator<TemaMeme>() {
        public TemaMeme createFromParcel(Parcel source) {
            return new TemaMeme(source);
        }

        public TemaMeme[] newArray(int size) {
            return new TemaMeme[size];
        }
    };

    private TemaMeme(Parcel in) {
        // readValue keeps a null pk null, as a theme built from null JSON has.
        this.pk = (Integer) in.readValue(Integer.class.getClassLoader());
        this.tema = in.readString();
        this.mecanica = in.readString();
        this.imagen = in.readString();
        this.imagenThumb = in.readString();
    }
}

/*
 * Holds the id, full name and Facebook photo of a user read from a JSON object, and carries them
 * between components as a Parcelable. The JSON constructor reads the keys "id", "nombre" and
 * "foto_fb". The Parcel constructor, reached through CREATOR, reads the three fields back in the
 * order writeToParcel wrote them.
 */
package com.priberia.lapapaya.dto;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Author of a chiste, meme or comment. A null json leaves every field unset.
 */
public class Usuario implements Parcelable {
    private Integer pk;
    private String nombreCompleto;
    private String fotoFb;

    public static final Parcelable.Creator<Usuario> CREATOR = new Parcelable.Creator<Usuario>() {
        @Override
        public Usuario createFromParcel(Parcel source) {
            return new Usuario(source);
        }

        @Override
        public Usuario[] newArray(int size) {
            return new Usuario[size];
        }
    };

    public Usuario(JSONObject json) {
        if (json != null) {
            // optInt gives 0 when "id" is missing or not a number, and optString gives an empty
            // string, so a parsed user always has a non-null pk.
            pk = json.optInt("id");
            nombreCompleto = json.optString("nombre");
            fotoFb = json.optString("foto_fb");
        }
    }

    public Integer getPk() {
        return pk;
    }

    public String getNombreCompleto() {
        return nombreCompleto;
    }

    public String getFotoFb() {
        return fotoFb;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor.
        dest.writeValue(this.pk);
        dest.writeString(this.nombreCompleto);
        dest.writeString(this.fotoFb);
    }

    private Usuario(Parcel in) {
        // readValue can return null, so a user built from a null json keeps a null pk after being
        // parcelled.
        this.pk = (Integer) in.readValue(Integer.class.getClassLoader());
        this.nombreCompleto = in.readString();
        this.fotoFb = in.readString();
    }
}

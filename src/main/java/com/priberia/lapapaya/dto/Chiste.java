/*
 * Holds one joke entry built from a server JSON object, with its author, audio URL, counts, dates
 * and like state, and passes it between Android components as a Parcelable. equals and hashCode
 * both depend on pk alone. Client-side state, namely audioProgress and the cached audio file name,
 * is kept alongside the server fields and travels in the parcel too. Dates are parsed from a
 * year-month-day pattern and shown as day/month name/year in the device locale.
 */
package com.priberia.lapapaya.dto;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class Chiste implements Parcelable {
    private static final String TAG = "Chiste";
    /**
     * Parses server dates with a fixed US locale, so parsing does not depend on the device
     * language.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private static final SimpleDateFormat sdfInverso = new SimpleDateFormat("d/MMM/yyyy", Locale.getDefault());
    private Integer pk;
    private Usuario autor;
    private String audio;
    private Double audioDurationSecs;
    private String titulo;
    private Date fechaEnVivo;
    private Date fechaUpload;
    private Integer reprods;
    private Integer likes;
    private String tags;
    private String shortUrl;
    private boolean liked;
    /**
     * Filled lazily by getAudioFileName; audioProgress below is local playback state, set to 0 for
     * each entry built from JSON.
     */
    private String audioFileName;
    private Double audioProgress;


    public static final Creator<Chiste> CREATOR = new Creator<Chiste>() {
        @Override
        public Chiste createFromParcel(Parcel source) {
            return new Chiste(source);
        }

        @Override
        public Chiste[] newArray(int size) {
            return new Chiste[size];
        }
    };

    /**
     * Missing keys fall back to org.json defaults: id, reprods and likes become 0,
     * audioDurationSecs becomes NaN and strings become empty. So pk is never null here, and two
     * entries without an id compare equal. autor is built even when the key is absent.
     */
    public Chiste(JSONObject json) {
        pk = json.optInt("id");
        JSONObject autorJson = json.optJSONObject("autor");
        autor = new Usuario(autorJson);
        audio = json.optString("audio");
        audioDurationSecs = json.optDouble("audioDurationSecs");
        titulo = json.optString("titulo");
        reprods = json.optInt("reprods");
        likes = json.optInt("likes");
        tags = json.optString("tags");
        shortUrl = json.optString("short_url");
        liked = json.optBoolean("user_liked", false);
        String strEnVivo = json.optString("fechaEnVivo");
        String strUpload = json.optString("fechaUpload");
        // A missing or malformed date makes parse throw; the exception is logged and the field
        // stays null. The upload date is parsed first, so its failure also skips fechaEnVivo.
        try {
            if (strUpload != null)
                fechaUpload = sdf.parse(strUpload);
            if(strEnVivo != null)
                fechaEnVivo = sdf.parse(strEnVivo);
        } catch (ParseException pe) {
            Log.w(TAG, "Error parseando fechas", pe);
        }
        audioProgress = 0d;

    }

    /**
     * Expects fechaUpload to be set; it is null after a parse failure or when the parcel held the
     * -1 marker.
     */
    public String getFechaUploadStr() {
        return sdfInverso.format(fechaUpload);
    }

    public void aumentaReprods() {
        reprods++;
    }

    public void aumentaLikes() {
        likes++;
    }

    /**
     * Computed once from the audio URL and cached; a path ending in joke.m4a yields joke.m4a. The
     * cached value is also carried through the parcel.
     */
    public String getAudioFileName() {
        if (audioFileName == null) {
            Uri uri = Uri.parse(audio);
            audioFileName = uri.getLastPathSegment();
        }
        return audioFileName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Chiste chiste = (Chiste) o;

        // True when both pk values are null or both are equal; a null pk never equals a non-null
        // one.
        return !(pk != null ? !pk.equals(chiste.pk) : chiste.pk != null);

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

    public String getAudio() {
        return audio;
    }

    public Double getAudioDurationSecs() {
        return audioDurationSecs;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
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

    public Double getAudioProgress() {
        return audioProgress;
    }

    public void setAudioProgress(Double audioProgress) {
        this.audioProgress = audioProgress;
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
     * A parcel is read back by position, so this order must match the private Parcel constructor
     * exactly. Nullable boxed values go through writeValue, dates as epoch millis with -1 meaning
     * null, and liked as one byte.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.pk);
        dest.writeParcelable(this.autor, 0);
        dest.writeString(this.audio);
        dest.writeValue(this.audioDurationSecs);
        dest.writeString(this.titulo);
        dest.writeLong(this.fechaEnVivo != null ? this.fechaEnVivo.getTime() : -1);
        dest.writeLong(this.fechaUpload != null ? this.fechaUpload.getTime() : -1);
        dest.writeValue(this.reprods);
        dest.writeValue(this.likes);
        dest.writeString(this.tags);
        dest.writeString(this.shortUrl);
        dest.writeByte(liked ? (byte) 1 : (byte) 0);
        dest.writeString(this.audioFileName);
        dest.writeValue(this.audioProgress);
    }

    /**
     * Reads in writeToParcel's order; a -1 millis value becomes a null date.
     */
    private Chiste(Parcel in) {
        this.pk = (Integer) in.readValue(Integer.class.getClassLoader());
        this.autor = in.readParcelable(Usuario.class.getClassLoader());
        this.audio = in.readString();
        this.audioDurationSecs = (Double) in.readValue(Double.class.getClassLoader());
        this.titulo = in.readString();
        long tmpFechaEnVivo = in.readLong();
        this.fechaEnVivo = tmpFechaEnVivo == -1 ? null : new Date(tmpFechaEnVivo);
        long tmpFechaUpload = in.readLong();
        this.fechaUpload = tmpFechaUpload != -1 ? new Date(tmpFechaUpload) : null;
        this.reprods = (Integer) in.readValue(Integer.class.getClassLoader());
        this.likes = (Integer) in.readValue(Integer.class.getClassLoader());
        this.tags = in.readString();
        this.shortUrl = in.readString();
        this.liked = in.readByte() != 0;
        this.audioFileName = in.readString();
        this.audioProgress = (Double) in.readValue(Double.class.getClassLoader());
    }
}

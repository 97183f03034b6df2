/*
 * A Parcelable record for one playable sound, holding identity, display and source strings plus
 * duration and skip length. Equality and hashing use only the pair of id and playerTag, so equal
 * instances may differ in every other field. Parcel reading and writing follow one fixed field
 * order.
 */
package com.ralbetec.android.audioplayer.pojo

import android.os.Parcel
import android.os.Parcelable

class PlayableSound : Parcelable {

    companion object {

        /** 默认回调tag标识。 */
        const val PLAYER_DEFAULT_TAG = "#DefaultPlayerTag"

        /**
         * 序列化操作。
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<PlayableSound> {
            override fun createFromParcel(source: Parcel): PlayableSound {
                return PlayableSound(source)
            }

            override fun newArray(size: Int): Array<PlayableSound?> {
                return arrayOfNulls(size)
            }
        }
    }

    /** 播放器标识。 */
    var playerTag: String = PLAYER_DEFAULT_TAG
    /** 音频ID。 */
    var id: String = ""
    /** 音频名称。 */
    var name: String = ""
    /** 语种。 */
    var language: String = ""
    /** 描述。 */
    var description: String = ""
    /** 封面图。 */
    var coverImgPath: String = ""
    /** 音频来源。 */
    var playableSource: String = ""
    /** 拓展参数。 */
    var extras: String = ""
    /** 音频路径。 */
    var sourcePath: String? = null
    /** 音频时长。 */
    var duration: Long = 0L
    /** 跳过片长。 */
    var skipLength: Long = 0L
    /** 播放异常时的进度位置。 */
    var _whenErrorPlayedLength: Long = 0L

    constructor()

    /**
     * Must read fields in exactly the order writeToParcel writes them: tag, id, name, language,
     * description, cover, source path, the two longs, then playableSource and extras. Any mismatch
     * shifts every later value. A null string falls back to its default, except sourcePath, which
     * stays null.
     */
    protected constructor(input: Parcel) {
        input.run {
            playerTag = readString() ?: PLAYER_DEFAULT_TAG
            id = readString() ?: ""
            name = readString() ?: ""
            language = readString() ?: ""
            description = readString() ?: ""
            coverImgPath = readString() ?: ""
            sourcePath = readString()
            duration = readLong()
            skipLength = readLong()
            playableSource = readString() ?: ""
            extras = readString() ?: ""
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * _whenErrorPlayedLength is not written, so an instance rebuilt from the parcel has it at 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(playerTag)
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(language)
        dest.writeString(description)
        dest.writeString(coverImgPath)
        dest.writeString(sourcePath)
        dest.writeLong(duration)
        dest.writeLong(skipLength)
        dest.writeString(playableSource)
        dest.writeString(extras)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null) return false
        // The exact class is compared, so an instance of a subclass never equals a plain
        // PlayableSound.
        if (this.javaClass != other.javaClass) return false

        other as PlayableSound

        // Sounds with the same id but different playerTag are unequal, while name, path and
        // duration play no part.
        return id == other.id && playerTag == other.playerTag
    }

    /** From the same two fields as equals, so equal sounds meet in hash sets and maps. */
    override fun hashCode(): Int {
        return 31 * id.hashCode() + playerTag.hashCode()
    }

    override fun toString(): String {
        // trimIndent drops the blank first and last lines and the common indent, leaving one line
        // of text.
        return """
            id = $id, name = $name, language = $language, playerTag = $playerTag
        """.trimIndent()
    }


}

/*
 * Holds one of three modes, picked by the constructor, in the shared size and data fields. In list
 * mode, data is an Object[] that contains, get and insert work on, and size is the element count.
 * In reader mode, data is a byte[] read big-endian by peek and the read methods, and size is the
 * read position. In compressor mode, data is a CompressFormat used by transform, and size is the
 * quality.
 */
package app.codec;

import android.graphics.Bitmap;

import androidx.core.app.c_2;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.Resource;

import text.Messages;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.Serializable;

import com.bumptech.glide.load.resource.bytes.BytesResource;

public class BufferReader implements Transformer {

    // Shared state: element count / read position / quality, and the backing array or compress format.
    public int size;

    public Serializable data;

    public BufferReader(int i) {
        initBySize(i);
    }

    public BufferReader(Bitmap.CompressFormat compressFormat) {
        initByFormat(compressFormat);
    }

    public BufferReader(byte[] bArr) {
        this.size = 0;
        this.data = bArr;
    }

    /**
     * Only the argument 1 selects list mode with room for two elements; any other value gives JPEG
     * compression at quality 100.
     */
    private void initBySize(int i) {
        if (i != 1) {
            initByFormat(Bitmap.CompressFormat.JPEG);
        } else {
            this.size = 0;
            this.data = new Object[2];
        }
    }

    private void initByFormat(Bitmap.CompressFormat compressFormat) {
        this.data = compressFormat;
        this.size = 100;
    }

    /**
     * Empty list mode with capacity one: the first insert fits, and the second grows the array to
     * length 2.
     */
    public BufferReader() {
        this.size = 0;
        this.data = new Object[1];
    }

    /**
     * Scans only the first size slots; a null argument matches a null slot, otherwise equals
     * decides.
     */
    public final boolean contains(Object obj) {
        int i = -1;
        boolean z = false;
        if (this.size > 0) {
            if (obj == null) {
                for (int i2 = 0; i2 < this.size; i2++) {
                    if (((Object[]) this.data)[i2] == null) {
                        i = i2;
                        break;
                    }
                }
            } else {
                for (int i3 = 0; i3 < this.size; i3++) {
                    if (obj.equals(((Object[]) this.data)[i3])) {
                        i = i3;
                        break;
                    }
                }
            }
        }
        if (i >= 0) {
            z = true;
        }
        boolean z2 = z;

        return z2;
    }

    public final Object get(int i) {
        if (i >= 0 && i < this.size) {
            return ((Object[]) this.data)[i];
        }
        // The message reports both the rejected index and the current size.
        throw new IllegalArgumentException(Messages.finish(c_2.u("required: (index >= 0 && index < size) but: (index = ", i, ", size = "), this.size, ")"));
    }

    public final void insert(int i, Object obj) {
        if (i < 0 || i > this.size) {
            throw new IllegalArgumentException(Messages.finish(c_2.u("required: (index >= 0 && index <= size) but: (index = ", i, ", size = "), this.size, ")"));
        }
        int i2 = this.size + 1;
        // Growth takes the larger of double the length and size + 1, so a full array of length 2
        // grows to 4.
        if (i2 > ((Object[]) this.data).length) {
            Object[] objArr = new Object[(2 * ((Object[]) this.data).length < i2 ? i2 : 2 * ((Object[]) this.data).length)];
            for (int i3 = 0; i3 < this.size; i3++) {
                objArr[i3] = ((Object[]) this.data)[i3];
            }
            this.data = objArr;
        }
        // Shifts from the end toward the index so no element is overwritten before it moves;
        // inserting at size shifts nothing and appends.
        for (int i4 = this.size; i4 > i; i4--) {
            ((Object[]) this.data)[i4] = ((Object[]) this.data)[i4 - 1];
        }
        ((Object[]) this.data)[i] = obj;
        this.size++;
    }

    /**
     * Looks ahead i bytes past the position without advancing; reading outside the array becomes
     * an EOFException.
     */
    public final int peek(int i) throws EOFException {
        try {
            return ((byte[]) this.data)[this.size + i] & 0xff;
        } catch (RuntimeException unused) {
            throw new EOFException();
        }
    }

    @Override
    public final Resource transform(Resource resource, Options options) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ((Bitmap) resource.get()).compress((Bitmap.CompressFormat) this.data, this.size, byteArrayOutputStream);
        // Compression has to finish before recycle, which releases the input resource.
        resource.recycle();
        return new BytesResource(byteArrayOutputStream.toByteArray());
    }

    /**
     * Returns the next byte as 0 to 255 and advances, or returns -1 without advancing once the
     * position is past the end.
     */
    public final int readByte() {
        try {
            byte[] bArr = (byte[]) this.data;
            int i = this.size;
            int i2 = bArr[i] & 0xFF;
            this.size = i + 1;
            return i2;
        } catch (RuntimeException unused) {
            return -1;
        }
    }

    /**
     * A negative length throws IOException; too few remaining bytes throws EOFException and leaves
     * the position unchanged.
     */
    public final byte[] readBytes(int i) throws IOException {
        if (i >= 0) {
            byte[] bArr = (byte[]) this.data;
            if (bArr.length - this.size >= i) {
                byte[] bArr2 = new byte[i];
                System.arraycopy(bArr, this.size, bArr2, 0, i);
                this.size += i;
                return bArr2;
            }
            throw new EOFException();
        }
        throw new IOException("length is negative");
    }
    public final int readInt() throws EOFException {
        int readByte = readByte();
        int readByte2 = readByte();
        int readByte3 = readByte();
        int readByte4 = readByte();
        // Only a -1 from readByte makes the OR negative. Bytes 00 00 01 02 give 258, most
        // significant first; on failure the position has already moved past the bytes that were
        // present.
        if ((readByte | readByte2 | readByte3 | readByte4) >= 0) {
            return (readByte << 24) | (readByte2 << 16) | (readByte3 << 8) | (readByte4 << 0);
        } else {
            throw new EOFException() ;
        }
    }
    public final int readUnsignedByte() throws EOFException {
        int readByte = readByte();
        if (readByte >= 0) {
            return readByte;
        }
        throw new EOFException();
    }

    public final int readUnsignedShort() throws EOFException {
        int readByte = readByte();
        int readByte2 = readByte();
        if ((readByte | readByte2) >= 0) {
            // Big-endian: bytes 01 02 give 2 + (1 << 8) = 258.
            return (readByte2 + (readByte << 8));
        }
        throw new EOFException();
    }

}

/*
 * Bundles unrelated behaviours behind one object, and the kind field, fixed at construction (10 by
 * default), decides what the switching methods do. With kinds 22 to 28, apply and toString act as
 * abs, acos, acosh, asin, asinh, atan and atanh, and isValid demands one argument. Other kinds
 * make apply average its arguments. getInstance uses kind to choose a JCA engine class. transform
 * copies a GIF's raw bytes out, and the callback methods ignore kind.
 */
package app.codec;

import android.content.Context;

import com.bumptech.glide.c_2;
import com.bumptech.glide.u_2;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.f_2;
import com.bumptech.glide.manager.g_2;
import com.bumptech.glide.manager.h_2;
import com.bumptech.glide.manager.m_2;
import com.bumptech.glide.manager.o_2;

import decoder.ByteBufferState;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.Resource;

import functions.LifecycleListener;

import com.bumptech.glide.load.resource.bytes.BytesResource;

import cleanup.Disposable;

import arrays.ByteArrayView;

import shared.SharedRef;

import events.Listener;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Signature;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;

public final class FunctionSelector implements Transformer, g_2, f_2, o_2, m_2, Listener, LifecycleListener, Disposable {
    // Selects which behaviour the shared methods implement.
    public int kind;

    public FunctionSelector(int kind) {
        this.kind = kind;
    }

    public FunctionSelector() {
        this(10);
    }

    @Override
    public final void a(h_2 listener) {
    }

    @Override
    public final u_2 b(
            c_2 glide,
            g_2 lifecycle,
            o_2 treeNode,
            Context context) {
        return new u_2(glide, lifecycle, treeNode, context);
    }

    @Override
    public final void c(h_2 listener) {
        // Calls onStart on the given listener right away, whereas a leaves its listener untouched.
        listener.onStart();
    }

    @Override
    public final void onCleared(Object obj) {
    }

    @Override
    public final Resource transform(Resource resource, Options options) {
        // The read-only duplicate shares content with the GIF's buffer but has its own position
        // and limit, so the original buffer's state is not disturbed.
        ByteBuffer buffer = ((ByteBufferState) ((GifDrawable) resource.get()).a.a.a).buffer.asReadOnlyBuffer();
        AtomicReference reference = SharedRef.reference;
        ByteArrayView byteArrayView = null;

            if (!buffer.isReadOnly() && buffer.hasArray()) {
                byte[] array = buffer.array();
                int arrayOffset = buffer.arrayOffset();
                byteArrayView = new ByteArrayView(array, arrayOffset, buffer.limit());
            }
        byte[] bytes;
        // The backing array is returned directly only when the view spans all of it, from offset 0
        // to the array's length; otherwise the bytes from index 0 up to limit are copied into a
        // fresh array.
        if (byteArrayView == null || byteArrayView.offset != 0 || byteArrayView.limit != ((byte[]) byteArrayView.array).length) {
            ByteBuffer copy = buffer.asReadOnlyBuffer();
            bytes = new byte[copy.limit()];
            ((Buffer) copy).position(0);
            copy.get(bytes);
        } else {
            bytes = buffer.array();
        }
        return new BytesResource(bytes);
    }

    @Override
    public final boolean isValid(int n) {
        // Kinds 22 to 28 are unary and need exactly one argument; every other kind, including the
        // averaging default, needs at least one, so n of 0 is rejected.
        switch (this.kind) {
            default: {
                return n > 0;
            }
            case 22: {
                return n == 1;
            }
            case 23: {
                return n == 1;
            }
            case 24: {
                return n == 1;
            }
            case 25: {
                return n == 1;
            }
            case 26: {
                return n == 1;
            }
            case 27: {
                return n == 1;
            }
            case 28:
        }
        return n == 1;
    }


    @Override
    public final double apply(double[] dArr, int i) {
        double acos;
        switch (this.kind) {
            case 22:
                acos = Math.abs(dArr[0]);
                break;
            case 23:
                acos = Math.acos(dArr[0]);
                break;
            case 24:
                acos = Math.sqrt((dArr[0] + 1.0d) / 2.0d);
                // acosh(x) = 2 ln(sqrt((x+1)/2) + sqrt((x-1)/2)); x = 1 gives 2 ln(1 + 0) = 0, and
                // x below 1 gives NaN from the square root.
                acos = Math.log(acos + Math.sqrt((dArr[0] - 1.0d) / 2.0d)) * 2.0d;
                break;
            case 25:
                acos = Math.asin(dArr[0]);
                break;
            case 26:
                acos = dArr[0];
                // asinh(x) = ln(sqrt(x² + 1) + x); x = 0 gives ln 1 = 0.
                acos = Math.log(Math.sqrt((acos * acos) + 1.0d) + acos);
                break;
            case 27:
                acos = Math.atan(dArr[0]);
                break;
            case 28:
                // atanh(x) = (ln(1+x) - ln(1-x)) / 2; x = 0 gives 0, and x = 1 gives positive
                // infinity.
                acos = Math.log(dArr[0] + 1.0d) - Math.log(1.0d - dArr[0]);
                acos /= 2.0d;
                break;
            default:
                acos = 0.0d;
                // Averages the first i values: [2, 4] with i = 2 gives 3, while i = 0 gives 0/0,
                // which is NaN.
                for (int i1 = 0; i1 < i; i1++) {
                    acos += dArr[i1];
                }
                acos /= i;
                break;
        }
        return acos;
    }

    @Override
    public final void reset() {
    }

    /**
     * Kinds 15 to 20 select Cipher, KeyAgreement, KeyFactory, KeyPairGenerator, Mac and
     * MessageDigest in that order, and any other kind falls through to Signature. A null provider
     * searches the installed providers; otherwise only the given provider is asked.
     */
    public final Object getInstance(String algorithm, Provider provider) throws NoSuchAlgorithmException, NoSuchPaddingException {
        if (kind == 15) {
            if (provider == null) {
                return Cipher.getInstance(algorithm);
            } else {
                return Cipher.getInstance(algorithm, provider);
            }
        } else if (kind == 16) {
            if (provider == null) {
                return KeyAgreement.getInstance(algorithm);
            } else {
                return KeyAgreement.getInstance(algorithm, provider);
            }
        } else if (kind == 17) {
            if (provider == null) {
                return KeyFactory.getInstance(algorithm);
            } else {
                return KeyFactory.getInstance(algorithm, provider);
            }
        } else if (kind == 18) {
            if (provider == null) {
                return KeyPairGenerator.getInstance(algorithm);
            } else {
                return KeyPairGenerator.getInstance(algorithm, provider);
            }
        } else if (kind == 19) {
            if (provider == null) {
                return Mac.getInstance(algorithm);
            } else {
                return Mac.getInstance(algorithm, provider);
            }
        } else if (kind == 20) {
            if (provider == null) {
                return MessageDigest.getInstance(algorithm);
            } else {
                return MessageDigest.getInstance(algorithm, provider);
            }
        } else {
            if (provider == null) {
                return Signature.getInstance(algorithm);
            } else {
                return Signature.getInstance(algorithm, provider);
            }
        }
    }

    @Override
    public final String toString() {
        // Only kind 29 is labelled as the average; other kinds outside 22 to 28, including the
        // default 10, fall back to Object.toString.
        switch (kind) {
            default: {
                return super.toString();
            }
            case 22: {
                return "abs(x)";
            }
            case 23: {
                return "acos(x)";
            }
            case 24: {
                return "acosh(x)";
            }
            case 25: {
                return "asin(x)";
            }
            case 26: {
                return "asinh(x)";
            }
            case 27: {
                return "atan(x)";
            }
            case 28: {
                return "atanh(x)";
            }
            case 29:
        }
        return "avg(x1, x2, ..., xn)";
    }
}

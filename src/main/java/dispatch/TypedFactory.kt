/*
 * Implements ten unrelated single-method interfaces and picks its behavior by the kind given to
 * the constructor, so one class serves many roles. Methods that switch on kind map a few numbers
 * to specific classes and send every other value to a default branch, so an unexpected kind takes
 * that default instead of failing. parseKey turns a serialized Tink key into a key object
 * (AES-CMAC for kind 3, HMAC otherwise) after checking the type URL and version. The other methods
 * forward to static helpers or apply window insets as padding. No state is held besides kind.
 */
package dispatch

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import builders.ParameterBuilder
import bytes.ByteValues
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException
import com.google.crypto.tink.shaded.protobuf.s
import common.AesCmacKeyMarker
import common.AesCmacParametersMarker
import common.HmacKeyMarker
import common.QuotaType
import holders.TaggedValue
import org.apache.commons.io.function.IOFunction
import org.apache.commons.io.input.UnsynchronizedByteArrayInputStream
import org.apache.commons.io.output.AbstractByteArrayOutputStream
import org.apache.commons.io.output.ThresholdingOutputStream
import org.apache.poi.ooxml.POIXMLDocumentPart
import org.apache.poi.ooxml.POIXMLRelation
import org.apache.poi.openxml4j.opc.PackagePart
import org.apache.poi.poifs.crypt.dsig.services.TimeStampSimpleHttpClient
import org.apache.poi.xdgf.usermodel.XDGFMasterContents
import org.apache.poi.xdgf.usermodel.XDGFMasters
import org.apache.poi.xdgf.usermodel.XDGFPageContents
import org.apache.poi.xdgf.usermodel.XDGFPages
import org.apache.poi.xdgf.usermodel.XDGFShape
import org.apache.poi.xdgf.usermodel.shape.ShapeVisitor
import org.apache.poi.xdgf.usermodel.shape.ShapeVisitorAcceptor
import org.apache.poi.xslf.model.ParagraphPropertyFetcher
import org.apache.poi.xslf.model.TextBodyPropertyFetcher
import org.apache.poi.xslf.usermodel.XSLFCommentAuthors
import org.apache.poi.xslf.usermodel.XSLFNotes
import org.apache.poi.xslf.usermodel.XSLFObjectShape
import org.apache.poi.xslf.usermodel.XSLFPictureShape
import org.apache.poi.xslf.usermodel.XSLFShape
import org.apache.poi.xslf.usermodel.XSLFTheme
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.apache.xmlbeans.XmlObject
import parsers.SummaryJsonParser
import primitives.KeyPrimitive
import proto.HmacKeyProto
import proto.ProtoKey
import serialization.KeyParser
import serialization.PrimitiveFactory
import serialization.Serialization
import serialization.SerializedKey
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.security.GeneralSecurityException
import javax.xml.stream.XMLStreamReader

/**
 * kind is fixed at construction. accept, constructPrimitive, handle and onApplyWindowInsets ignore
 * it and behave the same for every instance.
 */
class TypedFactory(@JvmField val kind: Int) : PrimitiveFactory, KeyParser, OnApplyWindowInsetsListener,
    IOFunction<Any?, Any?>,
    AbstractByteArrayOutputStream.InputStreamConstructor<InputStream>, TimeStampSimpleHttpClient.MethodHandler,
    POIXMLRelation.PackagePartConstructor, ShapeVisitorAcceptor, XSLFShape.ReparseFactory,
    POIXMLRelation.NoArgConstructor
{

    // No-arg part creation: 24, 25 and 27 give presentation parts, and any other kind yields a
    // fresh XSSFWorkbook.
    override fun init(): POIXMLDocumentPart {
        return when (kind) {
            24 -> XSLFNotes()
            25 -> XSLFCommentAuthors()
            27 -> XSLFTheme()
            else -> XSSFWorkbook()
        }
    }

    // Builds a part around an existing package part. Kinds 15 to 18 give diagram master and page
    // parts, 26 gives comment authors, and any other kind falls back to XSLFTheme. For example,
    // kind 17 returns XDGFPages(part).
    override fun init(part: PackagePart): POIXMLDocumentPart {
        return when (kind) {
            15 -> XDGFMasters(part)
            16 -> XDGFMasterContents(part)
            17 -> XDGFPages(part)
            18 -> XDGFPageContents(part)
            26 -> XSLFCommentAuthors(part)
            else -> XSLFTheme(part)
        }
    }

    override fun accept(shape: XDGFShape?): Boolean {
        return ShapeVisitor.a(shape)
    }

    // Every kind except 10 casts value to ThresholdingOutputStream, so any other argument type
    // throws ClassCastException there.
    override fun apply(value: Any?): Any? {
        return when (kind) {
            10 -> IOFunction.a(value)
            else -> ThresholdingOutputStream.b(value as ThresholdingOutputStream)
        }
    }

    // Kind 11 gives a standard ByteArrayInputStream, whose reads are synchronized. Any other kind
    // uses the unsynchronized commons-io stream over the same buffer slice.
    override fun construct(buffer: ByteArray, offset: Int, length: Int): InputStream {
        return when (kind) {
            11 -> ByteArrayInputStream(buffer, offset, length)
            else -> UnsynchronizedByteArrayInputStream(buffer, offset, length)
        }
    }

    override fun constructPrimitive(input: SummaryJsonParser): Any {
        // The cast throws ClassCastException for any input that is not a TypedKey. Otherwise a new
        // KeyPrimitive is returned whatever the input holds.
        val typedKey = input as TypedKey
        return KeyPrimitive()
    }

    // Both branches take the same steps: check the type URL, parse the proto bytes, require
    // version 0, build parameters from the key length and proto params, then build the key from a
    // copy of the raw bytes and the serialization's ID requirement.
    override fun parseKey(serialization: Serialization): SummaryJsonParser {
        return when (kind) {
            3 -> {
                val serialized = serialization as SerializedKey
                // This throw sits before the try, so a wrong type URL escapes as
                // IllegalArgumentException instead of being wrapped.
                if (serialized.typeUrl != "type.googleapis.com/google.crypto.tink.AesCmacKey") {
                    throw IllegalArgumentException("Wrong type URL in call to AesCmacParameters.parseParameters")
                }
                try {
                    // Malformed bytes raise InvalidProtocolBufferException, which the handlers
                    // below turn into GeneralSecurityException.
                    val format = ProtoKey.parseFrom(serialized.value, s.a())
                    // Any nonzero version is rejected. This GeneralSecurityException is not one of
                    // the caught types, so it propagates unchanged.
                    if (format.version != 0) {
                        throw GeneralSecurityException("Only version 0 keys are accepted")
                    }
                    val params = QuotaType(null as AesCmacParametersMarker?).apply {
                        // Key size is taken from the stored key bytes themselves. For example, a
                        // 32-byte key value gives keySizeBytes 32.
                        setKeySizeBytes(format.keyValue.size())
                        setTagSizeBytes(format.params.tagSize)
                        variantOrId = AesCmacVariants.toVariant(serialized.outputPrefixType)
                    }.buildAesCmacParameters()

                    val key = QuotaType(null as AesCmacKeyMarker?).apply {
                        parameters = params
                        keyBytes = TaggedValue(ByteValues.copyFrom(format.keyValue.toByteArray()), 17)
                        // On the key builder, variantOrId holds the ID requirement, while on the
                        // parameters builder it held the output-prefix variant.
                        variantOrId = serialized.idRequirement
                    }.buildAesCmacKey()
                    key
                } catch (e: IllegalArgumentException) {
                    throw GeneralSecurityException("Parsing AesCmacKey failed")
                } catch (e: InvalidProtocolBufferException) {
                    throw GeneralSecurityException("Parsing AesCmacKey failed")
                }
            }
            else -> {
                val serialized = serialization as SerializedKey
                val keyFormat = HmacSerialization.KEY_INFO
                if (serialized.typeUrl != "type.googleapis.com/google.crypto.tink.HmacKey") {
                    throw IllegalArgumentException("Wrong type URL in call to HmacProtoSerialization.parseKey")
                }
                try {
                    val format = HmacKeyProto.parseFrom(serialized.value, s.a())
                    if (format.version != 0) {
                        throw GeneralSecurityException("Only version 0 keys are accepted")
                    }
                    // Unlike the CMAC branch, HMAC parameters also carry a hash type converted
                    // from the proto's hash field.
                    val params = ParameterBuilder(4).apply {
                        keySize = format.keyValue.size()
                        tagSize = format.params.tagSize
                        hashType = HmacSerialization.toHashType(format.params.hash)
                        variant = HmacSerialization.toVariant(serialized.outputPrefixType)
                    }.build()

                    val key = QuotaType(null as HmacKeyMarker?).apply {
                        parameters = params
                        keyBytes = TaggedValue(ByteValues.copyFrom(format.keyValue.toByteArray()), 17)
                        variantOrId = serialized.idRequirement
                    }.buildHmacKey()
                    key
                } catch (e: IllegalArgumentException) {
                    throw GeneralSecurityException("Parsing HmacKey failed")
                } catch (e: InvalidProtocolBufferException) {
                    throw GeneralSecurityException("Parsing HmacKey failed")
                }
            }
        }
    }

    override fun handle(connection: HttpURLConnection?) {
        TimeStampSimpleHttpClient.b(connection)
    }

    override fun onApplyWindowInsets(
        view: View,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        // 按系统栏大小设置内边距
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        // Replaces any existing padding with the system bar sizes. The insets are returned as
        // received, not consumed, so child views still get them.
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
        return insets
    }

    override fun parse(reader: XMLStreamReader?): XmlObject? {
        // Kinds 20 to 22 pick a specific parser, and any other kind parses as a picture shape. The
        // reader is passed on as given, including null.
        return when (kind) {
            20 -> ParagraphPropertyFetcher.parse(reader)
            21 -> TextBodyPropertyFetcher.a(reader)
            22 -> XSLFObjectShape.a(reader)
            else -> XSLFPictureShape.a(reader)
        }
    }
}

package com.neusoft.gopaync.core.net.converter;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.MimeUtil;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/**
 * Retrofit converter that reads and writes JSON with Jackson. The body is decoded with the
 * charset its content type names, UTF-8 when it names none. Properties the target type does not
 * know are skipped, so the server may send more than a bean holds.
 */
public class JacksonConverter implements Converter {

	private static final String CHARSET = "UTF-8";
	private static final String MIME_TYPE = "application/json; charset=" + CHARSET;

	private final ObjectMapper objectMapper;

	public JacksonConverter() {

		this.objectMapper = new ObjectMapper();
		this.objectMapper.configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	@Override
	public Object fromBody(TypedInput body, Type type) throws ConversionException {

		String charset = MimeUtil.parseCharset(body.mimeType(), CHARSET);
		InputStreamReader reader = null;
		try {
			reader = new InputStreamReader(body.in(), charset);
			JavaType javaType = objectMapper.getTypeFactory().constructType(type);
			return objectMapper.readValue(reader, javaType);
		} catch (IOException e) {

			throw new ConversionException(e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	@Override
	public TypedOutput toBody(Object object) {

		try {
			return new TypedByteArray(MIME_TYPE,
					objectMapper.writeValueAsString(object).getBytes(CHARSET));
		} catch (UnsupportedEncodingException e) {

			throw new AssertionError(e);
		} catch (IOException e) {

			throw new RuntimeException(e);
		}
	}
}

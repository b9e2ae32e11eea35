package stubserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Just enough JSON for the request params and the reply params: objects are maps, arrays lists,
 * numbers Long or Double.
 */
final class Json {

    private final String mText;
    private int mPos;

    private Json(String text) {
        mText = text;
    }

    /** A map built from key, value pairs, in that order. */
    static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** The object in text; an empty map for empty or malformed text or another kind of value. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> parseObject(String text) {
        try {
            Object value = text == null || text.isEmpty() ? null : new Json(text).value();
            return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<>();
        } catch (RuntimeException e) {
            return new LinkedHashMap<>();
        }
    }

    static String write(Object value) {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object value) {
        if (value instanceof Map) {
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (sb.charAt(sb.length() - 1) != '{') sb.append(',');
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (value instanceof Collection) {
            sb.append('[');
            for (Object item : (Collection<?>) value) {
                if (sb.charAt(sb.length() - 1) != '[') sb.append(',');
                write(sb, item);
            }
            sb.append(']');
        } else if (value instanceof String) {
            sb.append('"');
            for (char c : ((String) value).toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        } else {
            sb.append(value);
        }
    }

    private Object value() {
        char c = next();
        switch (c) {
            case '{': {
                Map<String, Object> map = new LinkedHashMap<>();
                if (peek() == '}') { mPos++; return map; }
                do {
                    next();
                    String key = string();
                    if (next() != ':') throw new IllegalArgumentException("':' expected at " + mPos);
                    map.put(key, value());
                } while (next() == ',');
                return map;
            }
            case '[': {
                List<Object> list = new ArrayList<>();
                if (peek() == ']') { mPos++; return list; }
                do {
                    list.add(value());
                } while (next() == ',');
                return list;
            }
            case '"':
                return string();
            default:
                int start = mPos - 1;
                while (mPos < mText.length() && ",}] \t\r\n".indexOf(mText.charAt(mPos)) < 0) mPos++;
                String word = mText.substring(start, mPos);
                if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
                if (word.equals("null")) return null;
                return word.matches("-?\\d+") ? (Object) Long.valueOf(word) : (Object) Double.valueOf(word);
        }
    }

    /** The string whose opening quote has just been read. */
    private String string() {
        StringBuilder sb = new StringBuilder();
        for (char c = mText.charAt(mPos++); c != '"'; c = mText.charAt(mPos++)) {
            if (c == '\\') {
                c = mText.charAt(mPos++);
                switch (c) {
                    case 'n': c = '\n'; break;
                    case 't': c = '\t'; break;
                    case 'r': c = '\r'; break;
                    case 'b': c = '\b'; break;
                    case 'f': c = '\f'; break;
                    case 'u': c = (char) Integer.parseInt(mText.substring(mPos, mPos + 4), 16); mPos += 4; break;
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /** The next character that is not white space, read. */
    private char next() {
        char c = peek();
        mPos++;
        return c;
    }

    private char peek() {
        while (Character.isWhitespace(mText.charAt(mPos))) mPos++;
        return mText.charAt(mPos);
    }
}

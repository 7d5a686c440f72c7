package androidhost;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Part of the Robolectric host, not of the app: on Android, SAXParserFactory.newInstance() gives a
 * parser that processes namespaces, so handlers receive localName. The JVM's default one does not.
 * The JVM setting -Djavax.xml.parsers.SAXParserFactory=androidhost.AndroidSAXParserFactory (pom.xml)
 * makes the app's parsers behave as on a device.
 */
public class AndroidSAXParserFactory extends SAXParserFactory {
	private final SAXParserFactory jvm = SAXParserFactory.newDefaultInstance();

	public AndroidSAXParserFactory() {
		jvm.setNamespaceAware(true);
	}

	/**
	 * Ignores this factory's own settings, such as setNamespaceAware or setValidating, whereas JDK
	 * factories apply them to each parser.
	 */
	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		return jvm.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		jvm.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return jvm.getFeature(name);
	}
}

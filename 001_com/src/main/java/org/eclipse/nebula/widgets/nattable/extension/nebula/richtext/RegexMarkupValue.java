/*
 * Wraps regex matches in display text with a prefix and suffix, and strips that wrapping again.
 * applyMarkup parses the value as XML so that only text content is searched, and other events are
 * appended as they come. removeMarkup replaces each prefix, match and suffix with the pattern's
 * first group. Both return the value unchanged while the pattern is null or empty.
 */
package org.eclipse.nebula.widgets.nattable.extension.nebula.richtext;

import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

/**
 * Generic RegexMarkupValue class. It will work with any pattern/prefix/suffix combination you supply
 * to the constructor.
 */
public class RegexMarkupValue implements MarkupProcessor {

  private static final String REPLACEMENT_GROUP = "$1";

  private String pattern;
  private String prefix;
  private String suffix;
  private String markupValue;
  private String fullPattern;
  private XMLInputFactory factory = XMLInputFactory.newInstance();

  public RegexMarkupValue(String pattern, String prefix, String suffix) {
    this.pattern = pattern;
    this.prefix = prefix;
    this.suffix = suffix;
    // $1 puts back the pattern's first capturing group, so the pattern needs one; e.g. pattern
    // (foo) with prefix <b> and suffix </b> turns foo into <b>foo</b>.
    markupValue = prefix + REPLACEMENT_GROUP + suffix;
    // This pattern is used to remove markup; prefix and suffix are matched literally here.
    fullPattern = Pattern.quote(prefix) + pattern + Pattern.quote(suffix);
  }

  @Override
  public String applyMarkup(String displayValue) {
    String tagged = "";
 
    if (getPattern() != null && !getPattern().isEmpty()) {
      XMLEventReader eventReader = null;
      try {
        // The <root> wrapper gives the parser a single root element, so a value that mixes text
        // and tags still parses.
        eventReader = factory.createXMLEventReader(new StringReader("<root>" + displayValue + "</root>"));
        while (eventReader.hasNext()) {
        	XMLEvent event = eventReader.nextEvent();
        	switch (event.getEventType()) {
		        // if it's a text event, process with the regex
		        case XMLStreamConstants.CHARACTERS:
		          String text = event.asCharacters().getData();
		          Pattern p = Pattern.compile(getPattern(), Pattern.CASE_INSENSITIVE);
		          Matcher m = p.matcher(text);
		          // Each text event is searched on its own, so a match split by a tag or spread
		          // over separate character events is not marked.
		          tagged += m.replaceAll(markupValue);
		          break;
		        case XMLStreamConstants.START_DOCUMENT:
		          // drop
		          break;
		        // end of the wrapped value reached
		        case XMLStreamConstants.END_DOCUMENT:
		        	eventReader.close();
		        	break;
		        default:
		        	tagged += event.toString();
        	}
        }
      } catch (XMLStreamException e) {
    	  e.printStackTrace();
      } finally {
        if (eventReader != null) {
	      try {
	        eventReader.close();
	      } catch (XMLStreamException e) {
		    e.printStackTrace();
	      }
        }
      }
 
      // remove the root tags
      tagged = tagged.replace("<root>", "");
      tagged = tagged.replace("</root>", "");
    } else {
      tagged = displayValue;
    }
    return tagged;
  }

  @Override
  public String removeMarkup(String value) {
    String raw = value;

    if (getPattern() != null && !getPattern().isEmpty()) {
      // Case-insensitive like applyMarkup; e.g. with prefix <b>, pattern (foo) and suffix </b>,
      // x<b>Foo</b>y becomes xFooy.
      raw = Pattern.compile(getFullPattern(), Pattern.CASE_INSENSITIVE).matcher(raw).replaceAll(REPLACEMENT_GROUP);
    }
    return raw;
  }

  public void setPattern(String pattern) {
    this.pattern = pattern;
    // The full pattern is rebuilt, but markupValue keeps the prefix and suffix from the
    // constructor.
    fullPattern = Pattern.quote(prefix) + pattern + Pattern.quote(suffix);
  }

  protected String getPattern() {
    return pattern;
  }
  
  protected String getFullPattern() {
	return fullPattern;
  }
}

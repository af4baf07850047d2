/*
 * Keeps a flat list of path/value items that is read from and written to an XML file with dom4j.
 * readFile replaces the list by walking every element recursively and records non-blank text and
 * each attribute as an item keyed by a dotted path. The typed getters look items up ignoring case
 * and store the default as a new item on a miss. save2XMLFile rebuilds an element tree from the
 * dotted paths and writes it.
 */
package mxml;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

public class MXMLhandler {

	private ArrayList<MXMLitem> itemList = new ArrayList<MXMLitem>();

	/**
	 * Returns the value of the first item whose path matches ignoring case. On a miss the default
	 * is added to the list, so a later save2XMLFile writes it out.
	 */
	public String getStringValue(String path, String valuewhennull) {
		for (MXMLitem tempitem : itemList) {
			if ((path.compareToIgnoreCase(tempitem.getPath())) == 0) {
				return tempitem.getValue();
			}
		}
		itemList.add(new MXMLitem(path, valuewhennull));
		return valuewhennull;
	}

	public Integer getIntValue(String path, int valuewhennull) {
		for (MXMLitem tempitem : itemList) {
			if ((path.compareToIgnoreCase(tempitem.getPath())) == 0) {
				// A stored value that is not a valid int makes Integer.parseInt throw
				// NumberFormatException instead of returning the default.
				return Integer.parseInt(tempitem.getValue());
			}
		}
		itemList.add(new MXMLitem(path, Integer.toString(valuewhennull)));
		return valuewhennull;
	}

	public Long getLongValue(String path, long valuewhennull) {
		for (MXMLitem tempitem : itemList) {
			if ((path.compareToIgnoreCase(tempitem.getPath())) == 0) {
				return Long.parseLong(tempitem.getValue());
			}
		}
		itemList.add(new MXMLitem(path, Long.toString(valuewhennull)));
		return valuewhennull;
	}

	public Boolean getBoolValue(String path, boolean valuewhennull) {
		for (MXMLitem tempitem : itemList) {
			if ((path.compareToIgnoreCase(tempitem.getPath())) == 0) {
				return Boolean.parseBoolean(tempitem.getValue());
			}
		}
		itemList.add(new MXMLitem(path, Boolean.toString(valuewhennull)));
		return valuewhennull;
	}

	/**
	 * Updates every item with a matching path but never adds one, so a path that is not in the
	 * list is silently ignored.
	 */
	public void setValue(String path, String value) {
		for (MXMLitem tempitem : itemList) {
			if ((path.compareToIgnoreCase(tempitem.getPath())) == 0) {
				tempitem.setValue(value);
			}
		}
	}

	public final void addElement(String path, String value) {
		itemList.add(new MXMLitem(path, value));
	}

	/**
	 * The input has the form "path: value" and is split on colons; pieces after the first are
	 * rejoined with colons. For example, "/cfg/time: 10:30" splits into "/cfg/time", " 10" and
	 * "30", which gives the value " 10:30", trimmed later by MXMLitem.
	 */
	private final void addFormatedPath2List(String str) {
		String[] data = str.split(":");
		if (data.length > 2) {
			String value = "";
			for (int i = 1; i < (data.length - 1); i++) {
				value = value + data[i] + ":";
			}
			value = value + data[data.length - 1];
			itemList.add(new MXMLitem(data[0], value, str));
		} else {
			itemList.add(new MXMLitem(data[0], data[1], str));
		}
	}

	private final void collectItems(Element rootelement) {
		List<Element> children = rootelement.elements();
		Iterator<Element> childIterator = children.iterator();
		while (childIterator.hasNext()) {
			Element rootSub = childIterator.next();
			// Only elements with non-blank text become items, while attributes are always
			// recorded. getPath yields forms like "/cfg/net" or "/cfg/net/@id".
			if (rootSub.getData().toString().trim().length() > 0) {
				this.addFormatedPath2List(rootSub.getPath() + ": " + rootSub.getData().toString());
			}
			List<Attribute> attributes = rootSub.attributes();
			for (Attribute attr : attributes) {
				addFormatedPath2List(attr.getPath() + ": " + attr.getValue());
			}
			collectItems(rootSub);
		}
	}

	public final boolean readFile(File path) {
		boolean reading_succesfull = false;
		SAXReader reader = new SAXReader();
		// The list is replaced before parsing, so a failed read leaves it empty.
		itemList = new ArrayList<MXMLitem>();

		// keep external entities and DTDs from being resolved
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			// parser does not support these features
		}

		try {
			Document doc = reader.read(path);
			Element rootelement = doc.getRootElement();

			collectItems(rootelement);
			reading_succesfull = true;
		} catch (DocumentException e) {
			e.printStackTrace();
			reading_succesfull = false;
		}
		return reading_succesfull;
	}

	private final Document createDocFromItemList() {
		Document result = DocumentHelper.createDocument();
		int position = 1;
		// The root name comes from the first item's first path segment, so the list must not be
		// empty. Every item is placed under this root whatever its own first segment is.
		String[] split_path = (itemList.get(0)).getPath().split("\\.");
		Element root = result.addElement(split_path[0]);

		for (MXMLitem tmp : itemList) {
			String[] path = tmp.getPath().split("\\.");

			position = 1;
			Element element_before = root;

			// Descends from segment 1 and reuses an existing child of the same name. For example,
			// "cfg.net.port" gives cfg, then net, then port, and two items with the same path
			// append their text to one element.
			for (int cnt = position; cnt < path.length; cnt++) {

				if (element_before.element(path[cnt]) == null) {
					element_before = element_before.addElement(path[cnt]);
				} else {
					element_before = element_before.element(path[cnt]);
				}
			}
			element_before.addText(tmp.getValue());
		}

		return result;
	}

	public final void save2XMLFile(File fpath) {
		Document document = createDocFromItemList();
		OutputFormat format = OutputFormat.createCompactFormat();

		try {
			XMLWriter writer = new XMLWriter(new FileWriter(fpath), format);
			writer.write(document);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public final void resetItemlist() {
		itemList.clear();
	}

	/**
	 * The live list is returned, so changes the caller makes to it affect later lookups and saves.
	 */
	public final ArrayList<MXMLitem> getItemList() {
		return this.itemList;
	}

	public MXMLhandler() {

	}
}

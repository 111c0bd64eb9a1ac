/*
 * Static helpers that read element text and attributes from W3C DOM nodes and convert them to
 * numbers. Child lookups use getElementsByTagName, which searches all descendants, not only direct
 * children, and take the first match in document order. The numeric readers return the caller's
 * default when the value is absent or does not parse, and they swallow NumberFormatException.
 */
package com.velverio.map.utils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DomTool {

	/**
	 * A null parent gives null, not an empty list.
	 */
	public static NodeList getNodeList(Element parent, String nodeName) {
		NodeList itemList = null;
		if (null != parent) {
			itemList = parent.getElementsByTagName(nodeName);
		}
		return itemList;
	}

	public static Element getFirstElement(Element parent, String nodeName) {

		Element node = null;
		if (null != parent) {
			NodeList itemList = parent.getElementsByTagName(nodeName);

			// Returns null when nothing matches.
			if (itemList.getLength() >= 1) {
				node = (Element) itemList.item(0);
			}
		}

		return node;
	}

	public static String getFirstElementValue(Element parent, String nodeName) {

		String ret_val = null;
		if (null != parent) {
			NodeList itemList = parent.getElementsByTagName(nodeName);

			if (itemList.getLength() >= 1) {
				Element node = (Element) itemList.item(0);
				// getTextContent joins the text of all descendants, so nested markup adds to the
				// value.
				ret_val = node.getTextContent();
			}
		}

		return ret_val;
	}

	/**
	 * 得到子节点double值
	 * @param defaultValue 默认值
	 */
	public static double getFirstElementDouble(Element parent, String nodeName,
			double defaultValue) {
		double ret_val = defaultValue;

		String value = getFirstElementValue(parent, nodeName);
		if (null != value) {
			try {
				// Double.parseDouble tolerates surrounding whitespace, so " 2.5 " gives 2.5.
				ret_val = Double.parseDouble(value);
			} catch (NumberFormatException e) {

			}
		}

		return ret_val;
	}

	/**
	 * 得到子节点float值
	 * @param defaultValue 默认值
	 */
	public static float getFirstElementFloat(Element parent, String nodeName,
			float defaultValue) {
		float ret_val = defaultValue;

		String value = getFirstElementValue(parent, nodeName);
		if (null != value) {
			try {
				// Float.parseFloat also accepts forms like "1e3", which gives 1000.
				ret_val = Float.parseFloat(value);
			} catch (NumberFormatException e) {

			}
		}

		return ret_val;
	}

	/**
	 * 得到子节点int值
	 * @param defaultValue 默认值
	 */
	public static int getFirstElementInt(Element parent, String nodeName,
			final int defaultValue) {

		int ret_val = defaultValue;

		String value = getFirstElementValue(parent, nodeName);
		if (null != value) {
			try {
				// Integer.parseInt rejects whitespace and decimals, so " 7" or "7.0" yields
				// defaultValue.
				ret_val = Integer.parseInt(value);
			} catch (NumberFormatException e) {

			}
		}

		return ret_val;
	}

	/**
	 * 得到子节点long值
	 * @param defaultValue 默认值
	 */
	public static long getFirstElementHex(Element parent, String nodeName,
			long defaultValue) {
		long ret_val = defaultValue;

		String value = getFirstElementValue(parent, nodeName);
		if (null != value) {
			try {

				// Long.decode reads 0x, 0X and # as hex and a leading 0 as octal: "0x1F" gives 31,
				// "010" gives 8.
				ret_val = Long.decode(value);

			} catch (NumberFormatException e) {

			}
		}
		return ret_val;
	}

	/**
	 * 得到属性的值
	 */
	public static String getAttributeValue(Element element, String attribute) {
		// For a missing attribute the DOM returns empty text rather than null, which the parsers
		// reject, so the numeric attribute readers fall back to their default.
		return element.getAttribute(attribute);
	}

	/**
	 * 得到属性int值
	 * @param defaultValue 默认值
	 */
	public static int getAttributeInt(Element element, String attributeName,
			int defaultValue) {
		int ret_val = defaultValue;

		String value = getAttributeValue(element, attributeName);

		if (null != value) {
			try {
				ret_val = Integer.parseInt(value);
			} catch (NumberFormatException e) {

			}
		}

		return ret_val;
	}

	/**
	 * 得到属性long值
	 * @param defaultValue 默认值
	 */
	public static long getAttributeHex(Element element, String attributeName,
			long defaultValue) {
		long ret_val = defaultValue;

		String value = getAttributeValue(element, attributeName);
		if (null != value) {
			try {
				// The same decoding applies here, including a sign: "-0x10" gives -16.
				ret_val = Long.decode(value);

			} catch (NumberFormatException e) {

			}
		}

		return ret_val;
	}

	/**
	 * 得到属性float值
	 * @param defaultValue 默认值
	 */
	public static float getAttributeFloat(Element element,
			String attributeName, float defaultValue) {
		float ret_val = defaultValue;

		String value = getAttributeValue(element, attributeName);

		if (null != value) {
			try {
				ret_val = Float.parseFloat(value);
			} catch (NumberFormatException e) {

			}
		}

		return ret_val;
	}

	/**
	 * 得到属性double值
	 * @param defaultValue 默认值
	 */
	public static double getAttributeDouble(Element element,
			String attributeName, double defaultValue) {
		double ret_val = defaultValue;

		String value = getAttributeValue(element, attributeName);

		if (null != value) {
			try {
				ret_val = Double.parseDouble(value);
			} catch (NumberFormatException e) {

			}
		}

		return ret_val;
	}

}

/*
 * Turns an XML raw resource into a list of Moudle entries. The method collects every element with
 * the given tag name and walks each one recursively: a childless element becomes a Moudle, and any
 * other node is descended into, so entries come out in document order. Parse or resource errors
 * are only printed, and the caller then gets an empty or partial list.
 */
package com.aldelin.sgcp.android.newfragment;

import android.content.res.Resources;

import androidx.fragment.app.Fragment;

import com.aldelin.sgcp.bean.Moudle;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.XmlParser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NewMoudleBaseFragment extends Fragment {

	public List<Moudle> prepareData(int xmlId, String nodeName) {
		// Delegates to the static overload, using this fragment's resources.
		return prepareData(getResources(), xmlId, nodeName);
	}

	/**
	 * prepareData for callers that are not fragments (the sub-module dialog).
	 */
	public static List<Moudle> prepareData(Resources resources, int xmlId, String nodeName) {
		List<Moudle> list = new ArrayList<Moudle>();
		try {
			XmlParser xmlParser = new XmlParser(resources
					.openRawResource(xmlId));
			Element docEle = xmlParser.getRootElement();
			// getElementsByTagName returns matching elements at any depth below the root, not only
			// direct children.
			NodeList nodelist = docEle.getElementsByTagName(nodeName);
			analyeNodeList(nodelist, list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 递归解析节点，把可用的叶子模块加入列表
	 */
	private static void analyeNodeList(NodeList nodelist, List<Moudle> list) {
		try {
			for (int i = 0; i < nodelist.getLength(); i++) {
				Node node = nodelist.item(i);
				// Only elements with no child nodes at all count as modules. Even whitespace text
				// inside an element makes it a container, which is then recursed into below.
				if (node.getNodeType() == Node.ELEMENT_NODE
						&& !node.hasChildNodes()) {
					Element e = (Element) node;
					String permission = e.getAttribute("permission");
					// DOM getAttribute returns an empty string for an absent attribute, so an
					// element without permission is skipped; only the exact value "access" passes.
					if (permission == null || permission.equals("access")) {
						Moudle moudle = new Moudle();
						String name = e.getAttribute("name");
						String strClass = e.getAttribute("class");
						String icon = e.getAttribute("icon");
						String path = e.getAttribute("path");
						String request_moudlename = e.getAttribute("request_moudlename");
						String subsetnum = "";
						if (e.hasAttribute("subsetnum")) {
        					subsetnum = e.getAttribute("subsetnum");
						}
						String subsetname = "";
						if (e.hasAttribute("subsetname")) {
							subsetname = e.getAttribute("subsetname");
						}
						String used = e.getAttribute("used");
						String show = e.getAttribute("show");
						Class<?> cls = null;
						// No class is loaded when the attribute is empty or the literal text
						// "null". An unknown class name throws and ends this level's loop, and
						// outer recursion levels then continue with their next siblings.
						if (!strClass.equals("null")&& Utils.validateString(strClass)) {
							cls = Class.forName(strClass);
						}
						moudle.setIconRes(Utils.getDrawableId(icon));
						moudle.setName(name);
						moudle.setPath(path);
						moudle.setSubsetname(subsetname);
						moudle.setSubsetnum(subsetnum);
						moudle.setShow(show);
						moudle.setUsed(used);
						moudle.setmRequestMoudleName(request_moudlename);
						if (cls != null) {
							moudle.setClass(cls);
						}
						// An absent used attribute reads as "" and keeps the module; only the
						// exact value "false" drops it.
						if (!used.equals("false")) {
							list.add(moudle);
						}
					}
				} else if (node.hasChildNodes()) {
					analyeNodeList(node.getChildNodes(), list);
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

}

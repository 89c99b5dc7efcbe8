/*
 * Reads joke entries from an XML stream of joke elements, each with id, title and text children.
 * domParse builds a Joke per element and grades its text length into 0, 1 or 2; only grade 0 is
 * inserted through DataBaseUtil. getJoke scans for a matching id and returns that joke, or the
 * last one parsed. As a SAX DefaultHandler, the class also collects title and text characters per
 * element and logs them at each closing joke tag. startElement, characters and endElement share
 * the tag, title and content fields and rely on localName being filled.
 */
package com.drameria.filelocker.util;

import android.content.Context;
import android.util.Log;

import com.drameria.filelocker.fileutils.Joke;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class JokeXmlOpUtil extends DefaultHandler{

	private static final String TAG = "WH";
	private String title = "";

	private String content = "";
	private int contentLen = 0;
	private String tag = "";

	static final String XML_JOKE = "joke";
	static final String XML_ID = "id";
	static final String XML_TITLE = "title";
	static final String XML_TEXT = "text";


	public static void domParse(InputStream xmlInputStream,Context context){

		if(xmlInputStream != null){
			DocumentBuilderFactory factory =DocumentBuilderFactory.newInstance(); 
			try { 
				DocumentBuilder builder=factory.newDocumentBuilder();
				Document document =builder.parse(xmlInputStream);// 解析文档

				Element rootElement =document.getDocumentElement();

				NodeList nodelist =rootElement.getElementsByTagName(XML_JOKE); 

				if (nodelist != null) {

					for (int i = 0; i < nodelist.getLength(); i++) {

						Node item = nodelist.item(i);

						NodeList childNodes = item.getChildNodes();

						Joke joke = new Joke();

						// len stays 0 until a text child is seen, so grading on earlier children
						// gives 0; the grade left after the last child is the one kept.
						int len = 0;
						for(int j=0;j<childNodes.getLength();j++){ 

							//获取下一个节点

							Node node=childNodes.item(j);

							if(node.getNodeName().equals(XML_TITLE)){

								// An empty title or text element has no first child. The resulting
								// NullPointerException is not among the exceptions caught below.
								Log.i(TAG, "title===>"+node.getFirstChild().getNodeValue());

								joke.setTitle(node.getFirstChild().getNodeValue());

							}

							if(node.getNodeName().equals(XML_TEXT)){
								String content = node.getFirstChild().getNodeValue();

								joke.setContent(content);
								len = content.length();
							}
							// Under 130 characters gives grade 0 and under 450 gives grade 1; for
							// example, a 200-character text gets grade 1 and a 500-character text
							// gets grade 2.
							if(len<130)
								joke.setTlength(0);
							else if(len<450)
								joke.setTlength(1);
							else
								joke.setTlength(2);

							joke.setContentType(0);
							joke.setStatus(0);
						}
						// Only jokes with grade 0, under 130 characters, are stored.
						if(joke.getTlength() == 0)
							DataBaseUtil.getInstance(context).insertJoke(joke);
					}

				}
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{

			Log.i(TAG, "xmlInputStream is null ===>");
		}
	}


	// 找不到对应id时返回最后一条
	public static Joke getJoke(String _id,InputStream xmlInputStream,Context context){

		// Stays null when the stream is null, has no joke elements or fails to parse.
		Joke rJoke = null;
		if(xmlInputStream != null){
			DocumentBuilderFactory factory =DocumentBuilderFactory.newInstance(); 
			try { 
				DocumentBuilder builder=factory.newDocumentBuilder();
				Document document =builder.parse(xmlInputStream);// 解析文档

				Element rootElement =document.getDocumentElement();

				NodeList nodelist =rootElement.getElementsByTagName(XML_JOKE); 

				if (nodelist != null) {

					for (int i = 0; i < nodelist.getLength(); i++) {

						Node item = nodelist.item(i);

						NodeList childNodes = item.getChildNodes();

						Joke joke = new Joke();
						boolean find = false;
						for(int j=0;j<childNodes.getLength();j++){ 

							//获取下一个节点
							Node node=childNodes.item(j);


							if(node.getNodeName().equals(XML_ID)){
								String id = node.getFirstChild().getNodeValue();
								// This is an exact string comparison; a null _id never matches.
								if(id.equals(_id)){
									find = true;
								}
							}
							if(node.getNodeName().equals(XML_TITLE)){
								joke.setTitle(node.getFirstChild().getNodeValue());
							}

							if(node.getNodeName().equals(XML_TEXT)){
								String content = node.getFirstChild().getNodeValue();
								joke.setContent(content);
							}
							// These fields get the same constant values whatever the element
							// holds.
							joke.setTlength(0);

							joke.setContentType(0);
							joke.setStatus(0);
						}
						// Assigned before the match check, so when no id matches, the last joke in
						// the document is returned.
						rJoke = joke;
						if(find){
							break;
						}
					}

				}
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{

			Log.i(TAG, "xmlInputStream is null ===>");
		}
		return rJoke;
	}


	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		// The parser may deliver one element's text in several chunks, so they are appended rather
		// than assigned.
		if(tag.equals(XML_TITLE))
			title += new String(ch,start, length);
		if(tag.equals(XML_TEXT)){
			content += new String(ch,start, length);
			contentLen += length;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
	throws SAXException {
		// Clearing the buffers at each closing joke tag makes the next joke start empty.
		if(localName.equals(XML_JOKE)){
			Log.i(TAG,title);
			Log.i(TAG,content);
			title = "";
			content = "";
			contentLen = 0;
		}
		// Resetting the tag at every closing tag stops whitespace between elements from being
		// appended to title or content.
		tag = "";
		super.endElement(uri, localName, qName);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		tag = localName;

	}

}

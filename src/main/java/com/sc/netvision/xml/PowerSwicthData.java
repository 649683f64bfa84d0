/*
 * Holds one meter's name and readings and builds them from an XML reply. parse() requires the
 * document element's first child to carry the text "ok", then makes one object per meter element.
 * Each takes its name from the name child and its readings from the semicolon-separated meter_stat
 * child. InputStreamTOString reads a stream into UTF-8 text, and debugparse makes random sample
 * data.
 */
package com.sc.netvision.xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 电闸数据
 */
public class PowerSwicthData extends XmlParser {
	private String name;
	private Double[] data;


	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Double[] getData() {
		return data;
	}

	public void setData(Double[] data) {
		this.data = data;
	}

	/**
	 * Reads in 4096-byte chunks until read() returns -1, and an IOException keeps the bytes read
	 * so far. A null stream gives null.
	 */
	public static String InputStreamTOString(InputStream in){  
		String s = null;
		if (in != null) {
			int BUFFER_SIZE = 4096;     
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();         
			byte[] data = new byte[BUFFER_SIZE];      
			try {
				int count = -1;          
				while((count = in.read(data,0,BUFFER_SIZE)) != -1){
					outStream.write(data, 0, count);
				}     
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				s = new String(outStream.toByteArray(),"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return s;         
	}

	/**
	 * Always builds one object named "name0" with 10 values. nextDouble() is in [0,1), so % 100
	 * leaves it unchanged and each value falls in [0,100).
	 */
	public static PowerSwicthData[] debugparse () {
		PowerSwicthData[] pp = new PowerSwicthData[1];
		Random r=new Random();
		for(int i = 0; i < 1; i++){
			PowerSwicthData p = new PowerSwicthData();
			p.setName("name"+i);
			Double [] data  = new Double[10];
			for (int j =0;j<10;j++){
				data[j]= (r.nextDouble()%100)*100;
				System.out.println(data[j]);
			}
			p.setData(data);
			pp[i]=p;

		}
		return pp;
	}
	/**
	 * 解析电闸数据
	 * @param is
	 * @return
	 */
	public static PowerSwicthData[] parse(InputStream is) {
		System.out.println("www:"+InputStreamTOString(is));
		PowerSwicthData[] datas = null;

		if (!ignoreBOM(is)) {
			return null;
		}

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		disableExternalEntities(factory);
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(is);

			Element root = dom.getDocumentElement();
			Node isOk = root.getFirstChild();
			// The "ok" check is case-sensitive. A first child with no text child makes str null
			// and equals throw, and the catch turns that into a null result.
			if (null != isOk){
				String str = getFirstChildValue(isOk);
				if (!str.equals("ok")) {
					return null;
				}
			}else {
				return null;
			}

			// Matches meter elements at any depth under the document element; with none, datas
			// stays null and null is returned.
			NodeList items = root.getElementsByTagName("meter");
			if (null != items && items.getLength() > 0) { 
				Vector<PowerSwicthData> vect = new Vector<PowerSwicthData>();
				for (int i = 0; i < items.getLength(); i++) {
					// Fields not found among the children stay null, e.g. data when meter_stat is
					// missing.
					PowerSwicthData powerSwicth = new PowerSwicthData();
					Node item = items.item(i);
					NodeList properties = item.getChildNodes();
					if (null!=properties&&properties.getLength() > 0) {
						for (int j = 0; j < properties.getLength(); j++) {
							Node property = properties.item(j);
							String name = property.getNodeName();
							if (name.equalsIgnoreCase("name")) {
								powerSwicth.setName(getFirstChildValue(property));
							} else if (name.equalsIgnoreCase("meter_stat")) {
								// For example "1.5;2;3" gives 1.5, 2.0 and 3.0, and split drops
								// trailing empty parts, so "1;2;" gives two values. An empty or
								// non-numeric part makes parseDouble throw and the whole result
								// null.
								String [] values = getFirstChildValue(property).split(";");
								Vector<Double> d = new Vector<Double>();
								if (null!=values&&values.length>=1) {
									for (int index = 0; index < values.length; index++) {
										String obj = values[index];
										Double value = Double.parseDouble(obj);
										d.add(value);
									}
								}
								
								if (d.size()>0) {
									Double [] data = new Double[d.size()];
									for (int k = 0; k < d.size(); k++) {
										data[k]=d.elementAt(k);
									}
									powerSwicth.setData(data);
								}
							}
						}
					}else {
						// A meter element with no child nodes discards every meter parsed so far.
						return null;
					}
					vect.add(powerSwicth);
				}
				if (null!=vect && vect.size() > 0) {
					datas = new PowerSwicthData[vect.size()];
					for (int i = 0; i < vect.size(); i++) {
						datas[i] = vect.elementAt(i);
					}
					return datas;
				}
				else {
					return null;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return datas;
	}

}

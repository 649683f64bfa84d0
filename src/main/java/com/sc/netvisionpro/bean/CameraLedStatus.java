/*
 * Reads a camera LED status from an XML response. parse passes the stream to ignoreBOM and
 * continues only if it returns true. It then builds a DOM with a factory that has external
 * entities, external DTD loading and XInclude switched off, and stores the integer text of the
 * first "value" element. A missing element, non-numeric text or any parse exception gives null
 * instead of an object.
 */
package com.sc.netvisionpro.bean;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CameraLedStatus extends XmlParser{
	
	
	private int status;
	
		
	public CameraLedStatus(){
		// -1 marks a status that has not been read.
		status = -1;
	}
	
	public CameraLedStatus(int status){
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	private static DocumentBuilderFactory newFactory(){
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		String[] off = {
			"http://xml.org/sax/features/external-general-entities",
			"http://xml.org/sax/features/external-parameter-entities",
			"http://apache.org/xml/features/nonvalidating/load-external-dtd"};
		for(String f : off){
			try{
				// A feature the parser does not recognise throws here; the exception is skipped so
				// the factory is still returned with the other settings applied.
				dbf.setFeature(f, false);
			}catch(Exception ex){
			}
		}
		dbf.setXIncludeAware(false);
		return dbf;
	}
	
	public static CameraLedStatus parse(InputStream is){
		
		CameraLedStatus ledStatus = null;
		boolean ignored = ignoreBOM(is);
		
		if(ignored == true){
			DocumentBuilderFactory dbf = newFactory();		
			try{
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document dom = db.parse(is);
				Element docEle = dom.getDocumentElement();
				NodeList values = docEle.getElementsByTagName("value");
                
					
					ledStatus = new CameraLedStatus();					
					
					// getElementsByTagName searches every descendant in document order, so item(0)
					// is the first "value" anywhere under the root; text "1" gives status 1.
					if(values != null && values.getLength() > 0){
						
						Node value_n = values.item(0);
						
						ledStatus.setStatus(Integer.parseInt(getFirstChildValue(value_n)));						
						
					}else{
						ledStatus = null;
					}
				
				
			}catch (Exception ex) {
				ex.printStackTrace();
				ledStatus = null;
			}
		}
		
		return ledStatus;
	}

}

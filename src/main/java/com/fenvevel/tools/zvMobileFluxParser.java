package com.fenvevel.tools;

import android.content.Context;

import com.fenvevel.structures.zvCircuit;
import com.fenvevel.structures.zvEtape;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class zvMobileFluxParser{
/**
 * Always returns null. Results are written through saveToDB when each circuit or etape tag closes.
 */
public List<Map<String, Object>> parse(XmlPullParser parser,Context c) throws XmlPullParserException,IOException {
		    // Elements en cours de lecture
		    zvCircuit m_currentCircuit=null;
		    zvEtape m_currentEtape=null;
		    String m_currentTextId=null;
		    // Declarations
			boolean case_parcourue = false;
			
	        // EventType CORRESPOND a l'etat du parseur
			int eventTypeParseur = parser.getEventType();
			
			// Tant que l'on ne rentre pas dans le if de l'etat END_DOCUMENT
	        while (case_parcourue == false) {
            // Chercher la valeur du tag
			String nomTag = parser.getName();
			
			// ANALYSER LE FLUX XML
			switch (eventTypeParseur) {
				    case XmlPullParser.START_DOCUMENT:
					     break;
					     
				    case XmlPullParser.START_TAG:
				    	
				    if("circuit".equalsIgnoreCase(nomTag)){
				        // S'il s'agit d'un debut de circuit, creer la structure de donnees
				        // enregistree dans la base de donnee a la fermeture du tag
				    	m_currentCircuit=new zvCircuit(parser.getAttributeValue(0),parser.getAttributeValue(1),parser.getAttributeValue(2),parser.getAttributeValue(3),parser.getAttributeValue(4));
				    } else if("etape".equalsIgnoreCase(nomTag)){
				    	// The step takes the id of the enclosing circuit. An etape outside any
				    	// circuit throws NullPointerException here.
				    	m_currentEtape=new zvEtape(parser.getAttributeValue(0),parser.getAttributeValue(1),parser.getAttributeValue(2),parser.getAttributeValue(3),m_currentCircuit.id);
				    } else{
				    	// Nom de la balise dont on attend la valeur textuelle
				    	m_currentTextId=nomTag;
				    }
					break;
					
				case XmlPullParser.END_TAG:
					// Each step is saved at its own closing tag, so steps are stored before their
					// circuit.
					if("circuit".equalsIgnoreCase(nomTag)){
				    	if(m_currentCircuit!=null)
				        	m_currentCircuit.saveToDB(c);
				        m_currentCircuit=null;
				    } else if("etape".equalsIgnoreCase(nomTag)){
				    	if(m_currentEtape!=null)
				        	m_currentEtape.saveToDB(c);
				        m_currentEtape=null;
				     }else 
				    	 
				    	 m_currentTextId=null;

					break;
					
				case XmlPullParser.TEXT:
					// Cas d'une valeur textuelle
					String value = parser.getText();
					
					// Valeur du circuit si aucune etape n'est en cours
					if(m_currentEtape==null){
						if("description".equalsIgnoreCase(m_currentTextId))
							m_currentCircuit.description=value;
						else if("longitude".equalsIgnoreCase(m_currentTextId)){
							try{
								m_currentCircuit.longitude=Double.parseDouble(value);
							}catch (NumberFormatException e) {
								// Unparseable coordinates fall back to 0.
								m_currentCircuit.longitude=0;
							}			
						}
						else if("latitude".equalsIgnoreCase(m_currentTextId))
						{
							try{
								m_currentCircuit.latitude=Double.parseDouble(value);
							}catch (NumberFormatException e) {
								m_currentCircuit.latitude=0;
							}
						}
					}else{
						if("description".equalsIgnoreCase(m_currentTextId))
							m_currentEtape.description=value;
						else if("longitude".equalsIgnoreCase(m_currentTextId)){
							try{
								m_currentEtape.longitude=Double.parseDouble(value);
							}catch (NumberFormatException e) {
								m_currentEtape.longitude=0;
							}	
						}
						else if("latitude".equalsIgnoreCase(m_currentTextId)){
							try{
								m_currentEtape.latitude=Double.parseDouble(value);
							}catch (NumberFormatException e) {
								m_currentEtape.latitude=0;
							}
						}
						else if("altitude".equalsIgnoreCase(m_currentTextId)){
							try{
								m_currentEtape.altitude=Double.parseDouble(value);
							}catch (NumberFormatException e) {
								m_currentEtape.altitude=0;
							}
						}
						else if("player".equalsIgnoreCase(m_currentTextId))
							m_currentEtape.lienplayer=value;
						
						}
					break;

				case XmlPullParser.END_DOCUMENT:
					// Si on arrive a cette etape, on quitte la boucle "While case_parcourue"
					case_parcourue = true;
					
					break;
				}
				// Passer a l'evenement suivant du parseur
				eventTypeParseur = parser.next();
			}
	        return null;
		}
}

/*
 * Holds one print form: a type name, the page definition with paper name and direction, and the
 * document elements keyed by ID in insertion order. The static helpers build the print dialog's
 * combo box models. getMediaSizeModel lists each distinct paper that the print service supports,
 * getFormModel lists the form type names for one chosen paper, and getFormDefine returns the form
 * that matches both choices.
 */
package calnovan.print;

import calnovan.utils.Debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.print.PrintService;
import javax.print.attribute.standard.MediaSizeName;
import javax.swing.DefaultComboBoxModel;

/**
 * <pre>
 * XML Form 의 설정 정보를 가진다.
 * </pre>
 */
public class FormDefine {
	private String typeName;
	private PageDefine page;
	private HashMap<String,DocObject> elements;
	
	
	public FormDefine(String name, PageDefine p, DocObject[] e) {
		this.typeName = name;
		this.page = p;
		this.elements = new LinkedHashMap<String,DocObject>(e.length);
		for ( DocObject doc : e ){
			// A later element with a duplicate ID replaces the earlier one's value but keeps the
			// earlier position.
			elements.put(doc.getID(), doc);
		}
	}
	
	/** 페이지의 이름을 설정한다. */
	public void setTypeName(String name) {
		this.typeName = name;
	}
	
	public String getTypeName() {
		return typeName;
	}

	/** 페이지의 방향을 구한다.
	 *  @return  PageFormat.LANDSCAPE, PageFormat.PORTRAIT, -1   */
	public int getDirection() {
		return page.getDirection();
	}
	
	/** 페이지의 용지 이름을 반환한다. */
	public String getPaper() {
		return page.getPaper();
	}
	
	/** 문서내의 변수에 값을 설정한다. */
	public void setDocVarValue(String id, String value) {
		DocObject obj = elements.get(id);
		// IDs that are absent or that belong to non-variable elements are ignored.
		if ( obj != null && (obj instanceof DocVar ) ) {
			((DocVar)obj).setValue(value);
		}
	}
	
	public DocObject[] getDocObjects() {
		int size = elements.size();
		// The returned order, which is also the print order, is the constructor's order
		// (first occurrence of each ID).
		return elements.values().toArray(new DocObject[size]);
	}
	
	public static DefaultComboBoxModel getMediaSizeModel(PrintService ps, FormDefine[] forms, String mediaName) {
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		ArrayList<String> sizes = new ArrayList<String>();
		for ( FormDefine f : forms ) {
			String paper = f.getPaper();
			// sizes holds only papers already accepted, so a paper shared by several forms is
			// listed once. An unsupported paper is checked and logged again for each form that
			// uses it.
			if ( !sizes.contains(paper)){
				MediaSizeName sn = Utils.getMediaSizeName(paper);
				
				if ( ps.isAttributeValueSupported(sn, null, null)){
					sizes.add(paper);
					MediaSizeNode node = new MediaSizeNode(sn);
					model.addElement(node);
					if ( mediaName != null ) {
						// Matching against the MediaSizeName string ignores case, so "iso-a4"
						// selects the node for ISO-A4.
						if ( sn.toString().equalsIgnoreCase(mediaName) ) {
							model.setSelectedItem(node);
						}
					}
				} else {
					Debug.debug("unsupported MediaSizeName " 
							+ ps.getName() + " / " + paper);
				}
			}
		}
		
		// With no matching name, the first listed paper becomes the selection.
		if ( model.getSelectedItem() == null ){
			model.setSelectedItem( model.getElementAt(0));
		}
		
		sizes.clear();
		return model;
	}
	
	public static DefaultComboBoxModel getFormModel(
			FormDefine[] forms, MediaSizeName sName, String typeName) {
		
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		ArrayList<String> list = new ArrayList<String>();
		
		for ( FormDefine f : forms ) {
			String paper = f.getPaper();
			// Keeps only forms on the chosen paper, and lists each type name once even if several
			// forms share it.
			if ( !list.contains(f.getTypeName())  &&
			     paper.equalsIgnoreCase(sName.toString()) ){
				String tName = f.getTypeName();
				list.add(tName);
				model.addElement(tName);
				if ( typeName != null ) {
					if ( tName.equalsIgnoreCase(typeName) ){
						model.setSelectedItem(tName);
					}
				}
			}
		}
		
		if ( model.getSelectedItem() == null ){
			model.setSelectedItem(model.getElementAt(0));
		}
		
		list.clear();
		
		return model;
	}
	
	public static FormDefine getFormDefine(
			FormDefine[] forms, String mediaSizeName, String typeName){
		// Returns the first form whose paper and type name both match, ignoring case, or null if
		// none does.
		for ( FormDefine f : forms ) {
			if( f.getPaper().equalsIgnoreCase(mediaSizeName)
				&& f.getTypeName().equalsIgnoreCase(typeName) ){
				return f;
			}
		}
		
		return null;
	}
}

package brinodex.adapter.connectors.irods;

import edu.sdsc.grid.io.MetaDataCondition;
import edu.sdsc.grid.io.MetaDataRecordList;
import edu.sdsc.grid.io.MetaDataSelect;
import edu.sdsc.grid.io.MetaDataSet;
import edu.sdsc.grid.io.irods.IRODSFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlObject;

import brinodex.adapter.core.milton.WNGAdapterException;
import brinodex.adapter.property.utils.IRODSMetadata;
import brinodex.webdav.xmlbeans.irods.MetadataDocument;
import brinodex.webdav.xmlbeans.irods.ValueUnitDocument;

/**
 * This IRODSProperty class contains all necessary wrappers methods for the operations 
 * that can be performed on properties of an IRODSFile.
 * 
 *
 */
public class IRODSProperty {

  /**
   * Every public method closes this manager in its finally block, on success and on failure alike.
   */
  private IRODSFileManager irodsFM;
  /**
   * Every method reads column 0 of a result row as the attribute name, column 1 as its value and
   * column 2 as its unit. selects[0] also names the field used to filter rows by name, so this
   * order must be kept.
   */
  private final MetaDataSelect[] selects;
  private static final Logger logger = Logger.getLogger(IRODSProperty.class);

  public IRODSProperty(IRODSFileManager irodsFM, MetaDataSelect[] selects) {
    this.irodsFM = irodsFM;
    this.selects = selects;
  }

  /**
   * Prepare all the names of properties contained in an IRODS object
   * 
   * @return a list of property names (List<String>)
   * @throws WNGAdapterException
   */
  public List<String> getAllPropertyNames() throws WNGAdapterException {
    List<String> propSet = new ArrayList<String>();
    MetaDataRecordList[] meta = null;
    try {
      IRODSFile file = irodsFM.getFile();
      meta = file.query(selects);
      if(meta != null){
        /**
         * go through the results and fill the property names list
         */   
        for(int i=0; i<meta.length; i++){
          // Only the name column is kept. An attribute stored with several value-unit pairs
          // appears once per pair, so names can repeat.
          propSet.add(meta[i].getStringValue(0));
        }     
      }
      return propSet;
    } catch(IOException ex) {
      logger.error("Unable to get all requested property names!",ex);
      throw new WNGAdapterException("Unable to get all requested property names!");
    } finally {
      irodsFM.close();
    }
  }

  /**
   * Get the value of the requested property contained in an IRODS object
   * 
   * @param name : the name of the requested property (QName)
   * @return XmlObject containing the requested property
   * @throws WNGAdapterException
   */
  public XmlObject getProperty(QName name) throws WNGAdapterException {
    MetaDataRecordList[] meta = null;
    try {
      IRODSFile file = irodsFM.getFile();     
      meta = file.query(selects);
      // A null query result yields null, not an empty metadata document.
      if(meta == null){
        return null;
      }
      // setValueUnit is called for each row whose name equals the requested local part. With no
      // matching row, the document carries only the name.
      IRODSMetadata irodsMeta = new IRODSMetadata(name.getLocalPart());
      for(int i=0; i<meta.length; i++){
        if(meta[i].getStringValue(0).equals(name.getLocalPart())){
          irodsMeta.setValueUnit(IRODSMetadata.createValueUnit(
              meta[i].getStringValue(1), meta[i].getStringValue(2)));      
        }
      }
      return irodsMeta.getMetadataDocument();  
    } catch(IOException ex) {
      logger.error("Unable to get the requested property!",ex);
      throw new WNGAdapterException("Unable to get the requested property!");
    } finally {
      irodsFM.close();
    }
  }
  
  /**
   * Create a property (new value-unit pair) for a given property name
   * contained in an IRODS object
   *      
   * @param name : name of the property to be created
   * @param value : a Value-Unit pair (XmlObject)    
   * @throws WNGAdapterException
   */
  @SuppressWarnings("deprecation")
  public void createProperty(QName name, XmlObject value) throws WNGAdapterException {      
    try {    
      // The XML is reparsed from its string form. A parse failure is caught below and rethrown as
      // WNGAdapterException.
      IRODSMetadata irodsMeta = new IRODSMetadata(
          MetadataDocument.Factory.parse(value.toString())); 
      IRODSFile file = irodsFM.getFile();
      setProperties(file, irodsMeta);           
    } catch(Exception e) {
      logger.error("Unable to create all properties for <"+name.getLocalPart()+">", e);
      throw new WNGAdapterException("Unable to create all properties for <"+name.getLocalPart()+">.");
    } finally {
      irodsFM.close();
    }
  }

  /**
   * Replace all the properties (old value-unit pairs along with the new ones) 
   * for a given property name, contained in an IRODS object
   * 
   * @param name : name of the property to be replaced
   * @param value : new Value-Unit pairs (XmlObject)     
   * @throws WNGAdapterException
   */
  @SuppressWarnings("deprecation")
  public void replaceProperty(QName name, XmlObject value) throws WNGAdapterException {
    try {   
      IRODSMetadata irodsMeta = new IRODSMetadata(
          MetadataDocument.Factory.parse(value.toString())); 
      IRODSFile file = irodsFM.getFile();  
      // Deletion must come first so that only the new pairs remain afterwards. If writing then
      // fails, the old pairs are already gone.
      deleteProperties(file, irodsMeta);  
      setProperties(file, irodsMeta);        
    } catch(Exception e) {
      logger.error("Unable to replace all properties for <"+name.getLocalPart()+">", e);
      throw new WNGAdapterException("Unable to replace all properties for <"+name.getLocalPart()+">.");
    } finally {
      irodsFM.close();
    }
  }

  /**
   * Update a property (old value-unit pair) for a given property name 
   * contained in an IRODS object
   * 
   * @param name : name of the property to be updated
   * @param value : new Value-Unit pairs (XmlObject)        
   * @throws WNGAdapterException
   */
  @SuppressWarnings("deprecation")
  public void updateProperty(QName name, XmlObject value) throws WNGAdapterException {
    try {    
      IRODSMetadata irodsMeta = new IRODSMetadata(
          MetadataDocument.Factory.parse(value.toString())); 
      IRODSFile file = irodsFM.getFile();   
      // Same steps as createProperty: pairs are written with modifyMetaData, and existing pairs
      // are not deleted first.
      setProperties(file, irodsMeta);              
    } catch(Exception e) {
      logger.error("Unable to update all properties for <"+name.getLocalPart()+">", e);
      throw new WNGAdapterException("Unable to update all properties for <"+name.getLocalPart()+">.");
    } finally {
      irodsFM.close();
    }  
  }

  /**
   * Remove the property (all value-unit pairs or just a portion) for a given
   * property name, contained in an IRODS object. The property is identified 
   * by its name and a set of Value-Unit pairs (XmlObject).
   * 
   * @param name : name of the property to be removed
   * @param value : new Value-Unit pairs (XmlObject)       
   * @throws WNGAdapterException
   */
  @SuppressWarnings("deprecation")
  public void removeProperty(QName name, XmlObject value) throws WNGAdapterException {
    try {    
      IRODSMetadata irodsMeta = new IRODSMetadata(
          MetadataDocument.Factory.parse(value.toString())); 
      IRODSFile file = irodsFM.getFile();
      List<ValueUnitDocument.ValueUnit> listVU = irodsMeta.getValueUnits();
      // An empty pair list removes every pair stored under the name. Otherwise only rows matching
      // name, value and unit exactly are removed.
      if(listVU.size() == 0)
        deleteProperties(file, irodsMeta);
      else {   
        MetaDataCondition[] metaCond = {MetaDataSet.newCondition(
            selects[0].getFieldName(), 0, irodsMeta.getName())};
        // Rows are first filtered by name in the query. The loop below compares the name again,
        // together with the value and unit.
        MetaDataRecordList[] meta = file.query(metaCond, selects);  
        for(ValueUnitDocument.ValueUnit vu : listVU) {
          // A null query result removes nothing, as in deleteProperties.
          for(int i=0; meta != null && i<meta.length; i++){
            if(meta[i].getStringValue(0).equals(irodsMeta.getName())
                && meta[i].getStringValue(1).equals(vu.getValue())
                && meta[i].getStringValue(2).equals(vu.getUnit())){        
              String[] metad = {meta[i].getStringValue(0),
                  meta[i].getStringValue(1), meta[i].getStringValue(2)};
              file.deleteMetaData(metad);         
            }        
          } 
        }
      }
    } catch(Exception e) {
      logger.error("Unable to remove all properties for <"+name.getLocalPart()+">", e);
      throw new WNGAdapterException("Unable to remove all properties for <"+name.getLocalPart()+">.");
    } finally {
      irodsFM.close();
    } 
  }

  /**
   * Set all the properties (value-unit pairs) for a given file
   * 
   * @param file : the given IRODSFile
   * @param irodsMeta : the contained in IRODS file metadata representation
   * @throws Exception
   */
  private void setProperties(IRODSFile file, IRODSMetadata irodsMeta) 
      throws Exception{
    for(ValueUnitDocument.ValueUnit vu : irodsMeta.getValueUnits()) {
      // Each pair is written as a three-element array in the order name, value, unit, the same
      // order the query columns use.
      String[] metad = {irodsMeta.getName(), vu.getValue(), vu.getUnit()};
      file.modifyMetaData(metad);
    }  
  }

  /**
   * Delete all the properties (value-unit pairs) for a given file
   * 
   * @param file : the given IRODSFile
   * @param irodsMeta : the contained in IRODS file metadata representation
   * @throws Exception
   */
  private void deleteProperties(IRODSFile file, IRODSMetadata irodsMeta) 
      throws Exception{
    // Fetches the stored rows for this name so that each can be deleted with its exact value and
    // unit. A null result deletes nothing.
    MetaDataCondition[] metaCond = {MetaDataSet.newCondition(
        selects[0].getFieldName(), 0, irodsMeta.getName())};
    MetaDataRecordList[] meta = file.query(metaCond, selects);    
    if(meta != null) {
      for(int i=0; i<meta.length; i++){        
        String[] metad = {meta[i].getStringValue(0), meta[i].getStringValue(1), 
            meta[i].getStringValue(2)};
        file.deleteMetaData(metad);
      }
    }  
  }

}

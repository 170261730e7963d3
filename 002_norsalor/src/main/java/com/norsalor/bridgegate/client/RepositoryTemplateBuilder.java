/*
 * Generates inbound and outbound template files from every source file in a directory whose name
 * ends with the chosen type's extension. main lists the source directory and hands each matching
 * path to accept, which derives the template name and calls build. build creates the
 * inbound_templates and outbound_templates directories under the account root. For JSON it then
 * runs one template generator per direction; for any other type it parses the file as XML into
 * inbound and outbound template maintenance objects and saves them. Read or save errors for one
 * file are printed and do not stop the remaining files.
 */
package com.norsalor.bridgegate.client;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.ConditionalTemplate;
import com.norsalor.bridgegate.InboundTemplate;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.OutboundTemplate;
import com.norsalor.bridgegate.OutboundTemplateMaintenance;
import com.norsalor.bridgegate.importUtils.dr.RepositoryException;
import com.norsalor.bridgegate.importUtils.dr.builder.ITemplateBuilder;
import com.norsalor.bridgegate.importUtils.dr.builder.TemplateGenerator;
import com.norsalor.bridgegate.importUtils.dr.json.builder.InboundJsonTemplateBuilder;
import com.norsalor.bridgegate.importUtils.dr.json.builder.OutboundJsonTemplateBuilder;
import com.norsalor.bridgegate.importUtils.xml.XMLToInboundTemplate;
import com.norsalor.bridgegate.importUtils.xml.XMLToOutboundTemplate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Consumer;

public class RepositoryTemplateBuilder implements Consumer<Path>
{
  /**
   * Template directory with a trailing separator appended, so concatenations such as location +
   * "inbound_templates" form a subdirectory path; for example "repo" gives
   * "repo/inbound_templates" on Unix.
   */
  private final String location;
  private String in_out;
  /**
   * Compared case-insensitively in build: "json" selects the JSON builders, and every other value
   * takes the XML branch.
   */
  private String dataType;

  public RepositoryTemplateBuilder( String templateDir, String type )
  {
    dataType = type;
    location = templateDir + File.separator;
  }

  public void build( Path jsonPath, String name )
  {
    try
    {
      // Static and global, so this assignment stays in effect after build returns and applies to
      // every later call.
      BridgeGateController.serverMode = "C";
      // These directories are created under the account root, while the XML branch below also
      // calls mkdirs on the bare relative location, which java.io.File resolves against the
      // process working directory.
      File f = new File( BridgeGateController.getInstance().getAccountRootDir() + File.separator + location + "inbound_templates" );
      f.mkdirs();
      f = new File( BridgeGateController.getInstance().getAccountRootDir() + File.separator + location + "outbound_templates" );
      f.mkdirs();

      System.out.println( "Reading source json file: " + jsonPath );
      ITemplateBuilder builderIn = null;
      ITemplateBuilder builderOut = null;
      if( dataType.equalsIgnoreCase( "json" ) )
      {
        // Each builder gets its own stream over the same file, so each one reads the source from
        // the start.
        builderIn = new InboundJsonTemplateBuilder( new FileInputStream( jsonPath.toFile() ) );
        builderOut = new OutboundJsonTemplateBuilder( new FileInputStream( jsonPath.toFile() ) );
        new TemplateGenerator( builderIn ).generateTemplate( location+ "inbound_templates", name );
        new TemplateGenerator( builderOut ).generateTemplate( location+ "outbound_templates", name );
      }
      else
      {
        // Inbound
        XMLToInboundTemplate xmlIn = new XMLToInboundTemplate( new FileInputStream( jsonPath.toFile() ) );
        String root = xmlIn.getRootName();
        InboundTemplateMaintenance itMaint = xmlIn.createTemplate( root );
        InboundTemplate it = new InboundTemplate();
        it.setInboundTemplateMaintenance( itMaint );
        it.setTemplateLocation( location + "inbound_templates" );
        ConditionalTemplate ct = new ConditionalTemplate();
        ct.setName( "INTERNAL_NEW3" );
        itMaint.conditionalTemplateFileName = it.getTemplateLocation() + "/" + name;
        ct.setTemplateName( name + ".xml" );
        it.addCondition( ct );
        f = new File( it.getTemplateLocation() );
        f.mkdirs();
        itMaint.saveTemplate( );

        // Outbound
        XMLToOutboundTemplate xmlOut = new XMLToOutboundTemplate( new FileInputStream( jsonPath.toFile() ) );
        root = xmlOut.getRootName();
        OutboundTemplateMaintenance otMaint = xmlOut.createTemplate( root );
        otMaint.setFileName( location + "outbound_templates/" + name );
        OutboundTemplate ot = new OutboundTemplate();
        ot.setOutboundTemplateMaintenance( otMaint );
        ot.setTemplateLocation( location + "outbound_templates" );
        ot.setTemplateFileName( name );
        f = new File( ot.getTemplateLocation() );
        f.mkdirs();
        otMaint.saveTemplate( );
      }

      System.out.println( "Creating template file : " + name);
    }
    catch( FileNotFoundException e )
    {
      e.printStackTrace();
    }
    catch( RepositoryException e )
    {
      e.printStackTrace();
    }
    catch( IOException e )
    {
      e.printStackTrace();
    }
  }

  public static void main( String args[] )
  {
    if( args.length < 3 )
    {
      System.out.println( "RepositoryTemplateBuilder [Source Directory] [template dest Directory] [Type JSON/XML]" );
    }
    else
    {
      String type = args[2].toLowerCase();
      RepositoryTemplateBuilder jt = new RepositoryTemplateBuilder( args[1], type );
      // Only entries whose names end with "." plus the lowercased type are visited; for example
      // type "JSON" matches "orders.json" but not "orders.JSON". The try-with-resources closes the
      // directory stream after the loop.
      try (DirectoryStream ds = Files.newDirectoryStream( Paths.get( args[0] ), path -> path.toString().endsWith( "." + type ) ))
      {
        ds.forEach( jt );
      }
      catch( Exception e )
      {
        e.printStackTrace();
      }

      System.out.println( "Complete" );
    }
  }

  @Override
  public void accept( Path path )
  {
    // For "orders.json" the template name becomes "orders.xml", while XML source names pass
    // through unchanged because they contain no ".json".
    String name = path.toFile().getName();
    build( path, name.replace( ".json", ".xml" ) );
  }
}

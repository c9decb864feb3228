package com.elvalia.tinyplanetlib;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.common.BinaryConstants;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.TiffImageMetadata;
import org.apache.sanselan.formats.tiff.constants.TagInfo;
import org.apache.sanselan.formats.tiff.write.TiffOutputDirectory;
import org.apache.sanselan.formats.tiff.write.TiffOutputField;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;

public class ExifHelper {

	/**
	 * Copies exif data from srcFile to destFile.
	 * @param srcFile
	 * @param destFile
	 * @param tags EXIF Tags to strip. If null, it will copy all tags over to destFile and strip nothing
	 * @return true if successful, false otherwise
	 */
	public static boolean copyExifData(File srcFile, File destFile, List<TagInfo> tags){
		// destFile is rewritten through a sibling ".tmp" file. On any read, write or IO error the
		// temp file is removed and false is returned.
		TiffOutputSet outputSet = null;
		OutputStream out = null;
		File imageFile = null;
		
		try {
			String destPath = destFile.getAbsolutePath();
			String tempPath = destPath + ".tmp";
			imageFile = new File(tempPath); 
			
			// 'I': little-endian (Intel) byte order
			TiffOutputSet outSrcExif = getSanselanOutputSet(srcFile, BinaryConstants.BYTE_ORDER_INTEL );
			// destFile adopts the source byte order only when it has no EXIF header of its own.
			// Otherwise the orders may differ and the copy stops below.
			outputSet = getSanselanOutputSet(destFile, outSrcExif.byteOrder );
			
			if (outSrcExif.byteOrder != outputSet.byteOrder){
				//cannot set exif info for images with different byte order
				if (imageFile.exists()){
					imageFile.delete();
				}
				return false;
			}
			
			// This makes sure an EXIF directory exists even when the source brings none.
			outputSet.getOrCreateExifDirectory();
			
			// copy all fields
			List<TiffOutputDirectory> dirs = outSrcExif.getDirectories();
			for(int i=0; i<dirs.size(); i++){
				TiffOutputDirectory dir = dirs.get(i);
				
				TiffOutputDirectory newDir = getOrCreateExifDirectory(outputSet, dir);
				if (newDir != null){
					List<TiffOutputField> fields = dir.getFields();
					
					for(int j=0; j<fields.size(); j++){
						TiffOutputField field = fields.get(j);
						// Tags in the list are removed from destFile even when it already had
						// them. Every other tag replaces destFile's field, so each tag keeps a
						// single field.
						if ((tags == null) || (!tags.contains(field.tagInfo))){
							newDir.removeField(field.tagInfo);
							newDir.add(field);
						} else {
							newDir.removeField(field.tagInfo);
						}
					}
				}
			}
			
		    out = new BufferedOutputStream(new FileOutputStream(imageFile));
			// Image data is read from destFile and written unchanged. Only the metadata comes from
			// outputSet.
			new ExifRewriter().updateExifMetadataLossless(destFile, out, outputSet);
			// The stream is closed before the rename so all bytes reach the temp file.
			if (out != null){
				out.close();
				out = null;
			}
			
			// The rename happens only after destFile is deleted. If the delete fails, the finally
			// block discards the temp file; either failure returns false.
			if(!destFile.delete() || !imageFile.renameTo(destFile)){
				return false;
			}
		}catch (ImageReadException ire){
			ire.printStackTrace();
			if (out != null){
				try {
					out.close();
				}catch(IOException ioe){}
			}
			if ((imageFile != null) && (imageFile.exists())){
				imageFile.delete();
			}
			return false;
		} catch(ImageWriteException iwe){
			iwe.printStackTrace();
			if (out != null){
				try {
					out.close();
				}catch(IOException ioe){}
			}
			if ((imageFile != null) && (imageFile.exists())){
				imageFile.delete();
			}
			return false;
		} catch(IOException ioe){
			ioe.printStackTrace();
			if (out != null){
				try {
					out.close();
				}catch(IOException ioe2){}
			}
			if ((imageFile != null) && (imageFile.exists())){
				imageFile.delete();
			}
			return false;
		} finally{
			if (out != null){
				try {
					out.close();
				}catch(IOException ioe){}
			}
			
			// After a successful rename the temp path no longer exists, so this only clears
			// leftovers. It is kept when destFile is already gone, as it then holds the only copy
			// of the image.
			if ((imageFile != null) && (imageFile.exists()) && destFile.exists()){
				imageFile.delete();
			}
		}
		
		return true;
	}
	
	/**
	 * This never returns null. The byte order comes from the file's own EXIF header when present,
	 * and from byteOrder otherwise.
	 */
	private static TiffOutputSet getSanselanOutputSet(File srcFile,
            int byteOrder) throws IOException, ImageReadException,
            ImageWriteException {

        JpegImageMetadata jpegMetadata = (JpegImageMetadata) Sanselan
                .getMetadata(srcFile);

        // note that metadata might be null if no metadata is found.
        TiffOutputSet outputSet = null;
        if (null != jpegMetadata) {
            TiffImageMetadata exif = jpegMetadata.getExif();
            if (null != exif) {
                outputSet = exif.getOutputSet();
            }

            // note that exif might be null if no Exif metadata is found.
            if (outputSet == null) {
                // the file contains metadata, but no Exif metadata
                outputSet = new TiffOutputSet(
                        exif != null ? exif.contents.header.byteOrder : byteOrder
                );
            }
        } else {
            // file doesn't contain any metadata
            outputSet = new TiffOutputSet(byteOrder);
        }

        return outputSet;
    }

	/**
	 * This returns null when the directory cannot be added, and the caller then skips that
	 * directory's fields.
	 */
	private static TiffOutputDirectory getOrCreateExifDirectory(TiffOutputSet outputSet, TiffOutputDirectory dir) {
		TiffOutputDirectory newDir = outputSet.findDirectory(dir.type);
		
		if (newDir != null){
			return newDir;
		} else{
			newDir = new TiffOutputDirectory(dir.type);
			try {
				outputSet.addDirectory(newDir);
			} catch (ImageWriteException e){
				return null;
			}
		}
		
		return newDir;
	}
}

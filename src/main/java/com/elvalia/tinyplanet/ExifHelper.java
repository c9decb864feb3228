package com.elvalia.tinyplanet;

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
     * Copies the EXIF fields of srcImageFile into destImageFile through a temporary file, leaving
     * out the tags in excludeFieldList. Returns false on read or write errors, or when the two
     * byte orders differ.
     */
    public static boolean copyExifData(File srcImageFile, File destImageFile,
            List<TagInfo> excludeFieldList) {

        String tempFileName = destImageFile.getAbsolutePath() + ".tmp";
        File fileTemp = null;
        OutputStream os = null;

        try {
            // 'I', the Intel (little endian) byte order
            TiffOutputSet srcSet = getSanselanOutputSet(srcImageFile, BinaryConstants.BYTE_ORDER_INTEL);
            fileTemp = new File(tempFileName);

            // A destination without EXIF takes the source byte order. So the orders only differ
            // when both files carry EXIF in different orders.
            TiffOutputSet destSet = getSanselanOutputSet(destImageFile, srcSet.byteOrder);
            if (srcSet.byteOrder == destSet.byteOrder) {
                // Makes sure the destination set has an EXIF directory before any fields are
                // copied.
                destSet.getOrCreateExifDirectory();

                // Copy the source fields into the destination set, dropping excluded ones
                List<TiffOutputDirectory> directories = srcSet.getDirectories();
                for (int i = 0; i < directories.size(); i++) {
                    TiffOutputDirectory directory = directories.get(i);

                    // Directories are matched by type. A null result means the directory could not
                    // be added, and its fields are skipped.
                    TiffOutputDirectory directoryDest = getOrCreateExifDirectory(destSet,
                            directory);
                    if (directoryDest != null) {
                        List<TiffOutputField> fields = directory.getFields();
                        for (int j = 0; j < fields.size(); j++) {
                            TiffOutputField field = fields.get(j);
                            // Excluded tags are also removed from the destination, so none of its
                            // own values for them survive.
                            if (excludeFieldList != null && excludeFieldList.contains(field.tagInfo)) {
                                directoryDest.removeField(field.tagInfo);
                            } else {
                                // Removing first replaces an existing field with the same tag
                                // instead of adding a second one.
                                directoryDest.removeField(field.tagInfo);
                                directoryDest.add(field);
                            }
                        }
                    }
                }

                // Write the new EXIF data out to the temporary file
                os = new BufferedOutputStream(new FileOutputStream(fileTemp));
                // Writes the destination image with only its EXIF segment rewritten into the
                // temporary file.
                new ExifRewriter().updateExifMetadataLossless(destImageFile, os, destSet);
                os.close();
                // Cleared so the finally block does not close the stream a second time.
                os = null;
                // Once the temporary file is written, replace the destination with it
                    if (!destImageFile.delete() || !fileTemp.renameTo(destImageFile)) {
                        return false;
                    }

            } else {
                // Byte orders differ; fields cannot be copied as they are
                return false;
            }
        } catch (ImageReadException e) {
            e.printStackTrace();
            return false;
        } catch (ImageWriteException im) {
            im.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (os != null)
                try {
                    os.close();
                } catch (IOException e) {
                }
            // The temporary file only remains here when the rename did not happen. It is kept
            // when the destination is already gone, as it then holds the only copy of the image.
            if (fileTemp != null && fileTemp.exists() && destImageFile.exists()) {
                fileTemp.delete();
            }
        }

        return true;
    }


    private static TiffOutputSet getSanselanOutputSet(File jpegImageFile, int defaultByteOrder)
            throws IOException, ImageReadException, ImageWriteException {

        TiffImageMetadata exif = null;
        TiffOutputSet outputSet = null;

        // The file must be a JPEG, since other metadata types fail this cast.
        JpegImageMetadata metadata = (JpegImageMetadata) Sanselan.getMetadata(jpegImageFile);

        if (null != metadata) {
            exif = metadata.getExif();
            if (null != exif) {
                outputSet = exif.getOutputSet();
            }
        }

        // Files without EXIF get an empty set. Its byte order comes from the EXIF header when one
        // exists, otherwise from defaultByteOrder.
        if (null == outputSet) {
            outputSet = new TiffOutputSet(
                    exif != null ? exif.contents.header.byteOrder : defaultByteOrder);
        }

        return outputSet;
    }

    /**
     * Returns an existing or Creates an EXIF output directory corresponding to the type of
     * the exif directory specified by outputDirectory.
     *
     * @param outputSet: set of TiffOutputDirectoy objects, typically provided by an
     *                   ExifRewriter.
     * @param outputDirectory:      exif directory  specifying the type of the directory that we
     *                   want to create.
     * @return The created TiffOutput directory, or the corresponding directory if it already
     * existed; null if it could not be added.
     */
    private static TiffOutputDirectory getOrCreateExifDirectory(TiffOutputSet outputSet,
                                                                TiffOutputDirectory outputDirectory) {
        TiffOutputDirectory exifOutputDirectory = outputSet.findDirectory(outputDirectory.type);
        if (exifOutputDirectory == null) {
            exifOutputDirectory = new TiffOutputDirectory(outputDirectory.type);
            try {
                outputSet.addDirectory(exifOutputDirectory);
            } catch (ImageWriteException e) {
                return null;
            }
        }
        return exifOutputDirectory;
    }


}

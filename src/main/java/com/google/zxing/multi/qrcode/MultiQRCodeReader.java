/*
 * Finds and decodes every QR code in one image. MultiDetector locates candidate symbols in the
 * image's black matrix, and the inherited QR decoder turns each one into a Result with its
 * metadata, skipping any that fail. When a decoded symbol is part of a structured-append sequence,
 * the list gains one merged result built from all sequenced parts sorted by sequence number. The
 * two static empty arrays are shared and never written here.
 */
package com.google.zxing.multi.qrcode;

import com.google.zxing.multi.MultipleBarcodeReader;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.multi.qrcode.detector.MultiDetector;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.decoder.QRCodeDecoderMetaData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * This implementation can detect and decode multiple QR Codes in an image.
 *
 */
public final class MultiQRCodeReader extends QRCodeReader implements MultipleBarcodeReader {

  /**
   * Shared empty array returned when no code decodes, so callers always get a non-null array.
   */
  private static final Result[] c = new Result[0];
  /**
   * Empty point array for the merged structured-append result, which has no single location in the
   * image.
   */
  private static final ResultPoint[] d = new ResultPoint[0];

  /**
   * @return an {@link Result} array representing all the decoded QR barcodes
   *  found in the input {@link BinaryBitmap image} or an empty array if no QR codes are found
   */
  @Override
  public Result[] decodeMultiple(BinaryBitmap image) throws NotFoundException {
    // Null hints means no decode hints reach the detector or the decoder.
    return decodeMultiple(image, null);
  }

  /**
   * Each detected candidate is decoded on its own. A candidate that fails to decode is dropped
   * instead of failing the whole scan, so fewer results than detections may come back.
   */
  @Override
  public Result[] decodeMultiple(BinaryBitmap image, Map<DecodeHintType,?> hints) throws NotFoundException {
    List<Result> results = new ArrayList<>();
    // getBlackMatrix and detectMulti both run outside the try, so a NotFoundException from either
    // ends the whole call instead of being skipped.
    MultiDetector detector = new MultiDetector(image.getBlackMatrix());
    for (DetectorResult detectorResult : detector.detectMulti(hints)) {
      try {
        // The decoder comes from the QRCodeReader superclass, and the hints map is passed through
        // as given.
        DecoderResult decoderResult = getDecoder().decode(detectorResult.getBits(), hints);
        ResultPoint[] points = detectorResult.getPoints();

        // The mirrored correction rewrites the corner points in place, so it must run before the
        // points are handed to the Result.
        if (decoderResult.getOther() instanceof QRCodeDecoderMetaData) {
          ((QRCodeDecoderMetaData)decoderResult.getOther()).applyMirroredCorrection(points);
        }

        Result result = new Result(decoderResult.getText(),
                                       decoderResult.getRawBytes(),
                                       points, BarcodeFormat.QR_CODE);
        // Each optional metadata entry is added only when the decoder produced it, so an absent
        // key means the decoder had no such value.
        List<byte[]> byteSegments = decoderResult.getByteSegments();
        if (byteSegments != null) {
          result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
        }
        String ecLevel = decoderResult.getECLevel();
        if (ecLevel != null) {
          result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        // The sequence number and parity stored here are what i later detects and sorts by.
        if (decoderResult.hasStructuredAppend()) {
          result.putMetadata(ResultMetadataType.STRUCTURED_APPEND_SEQUENCE,
                                                decoderResult.getStructuredAppendSequenceNumber());
          result.putMetadata(ResultMetadataType.STRUCTURED_APPEND_PARITY,
                                                decoderResult.getStructuredAppendParity());
        }
        results.add(result);
      } catch (ReaderException re) {
        // ignore and continue
      }
    }
    // Never returns null. An image with nothing decodable yields the shared empty array.
    if (results.isEmpty()) {
      return c;
    } else {
      // Merging runs only on results that decoded, so a part that failed to decode is simply
      // missing from the joined text.
      results = i(results);
      return results.toArray(new Result[results.size()]);
    }
  }

  /**
   * If any result carries a structured-append sequence number, this returns every original result
   * plus one extra result at the end. That extra result joins the text, raw bytes and byte
   * segments of all sequenced results in sequence order. Without a sequenced result, the input
   * list comes back unchanged. Sequenced results are merged regardless of parity.
   */
  private static List<Result> i(List<Result> results) {
    boolean hasSA = false;

    // first, check, if there is at least one SA result in the list
    for (Result result : results) {
      if (result.getResultMetadata().containsKey(ResultMetadataType.STRUCTURED_APPEND_SEQUENCE)) {
        hasSA = true;
        break;
      }
    }
    if (!hasSA) {
      return results; // nothing to process
    }

    // it is sure, that there is at least one SA code in the list

    List<Result> newResults = new ArrayList<>();
    List<Result> saResults = new ArrayList<>();
    for (Result result : results) {
      // newResults copies every original in order, while saResults holds just the sequenced ones.
      // Both lists hold the same objects, so sorting saResults does not reorder the output.
      newResults.add(result);
      if (result.getResultMetadata().containsKey(ResultMetadataType.STRUCTURED_APPEND_SEQUENCE)) {
        saResults.add(result);
      }
    }
    // sort and concatenate the SA list items
    Collections.sort(saResults, new SAComparator());
    StringBuilder concatedText = new StringBuilder();
    // Lengths are summed first so each output array is allocated once at its exact size. For
    // example, raw bytes of 10 and 14 give a 24-byte array.
    int rawBytesLen = 0;
    int byteSegmentLength = 0;
    for (Result saResult : saResults) {
      concatedText.append(saResult.getText());
      rawBytesLen += saResult.getRawBytes().length;
      if (saResult.getResultMetadata().containsKey(ResultMetadataType.BYTE_SEGMENTS)) {
        // The unchecked cast relies on BYTE_SEGMENTS holding byte arrays, as decodeMultiple stores
        // a List of byte arrays there.
        for (byte[] segment : (Iterable<byte[]>) saResult.getResultMetadata().get(ResultMetadataType.BYTE_SEGMENTS)) {
          byteSegmentLength += segment.length;
        }
      }
    }
    byte[] newRawBytes = new byte[rawBytesLen];
    byte[] newByteSegment = new byte[byteSegmentLength];
    int newRawBytesIndex = 0;
    int byteSegmentIndex = 0;
    // The second pass repeats the first pass's order, so each part's bytes land right after the
    // previous part's. For raw lengths of 10 and 14, the second part starts at index 10.
    for (Result saResult : saResults) {
      System.arraycopy(saResult.getRawBytes(), 0, newRawBytes, newRawBytesIndex, saResult.getRawBytes().length);
      newRawBytesIndex += saResult.getRawBytes().length;
      if (saResult.getResultMetadata().containsKey(ResultMetadataType.BYTE_SEGMENTS)) {
        for (byte[] segment : (Iterable<byte[]>) saResult.getResultMetadata().get(ResultMetadataType.BYTE_SEGMENTS)) {
          System.arraycopy(segment, 0, newByteSegment, byteSegmentIndex, segment.length);
          byteSegmentIndex += segment.length;
        }
      }
    }

    // The merged result uses the shared empty point array d and carries no EC level or
    // structured-append metadata of its own.
    Result newResult = new Result(concatedText.toString(),
                                      newRawBytes,
                                      d,
                                      BarcodeFormat.QR_CODE);

    // All segments of all parts are flattened into one segment. The metadata is attached only when
    // at least one segment byte exists.
    if (byteSegmentLength > 0) {
      Collection<byte[]> byteSegments = new ArrayList<>();
      byteSegments.add(newByteSegment);
      newResult.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
    }
    // The merged result goes after the originals, so the individual parts stay in the output.
    newResults.add(newResult);
    return newResults;
  }


  /**
   * Assumes both results carry a sequence number. It is applied only to the list of sequenced
   * results.
   */
  private static final class SAComparator implements Serializable, Comparator<Result> {
    /**
     * Unboxing throws NullPointerException if either result lacks a sequence number, which i
     * avoids by sorting only sequenced results.
     */
    @Override
    public int compare(Result a, Result b) {
      // Sorts by structured append sequence
      return Integer.compare((Integer) a.getResultMetadata().get(ResultMetadataType.STRUCTURED_APPEND_SEQUENCE),
                             (Integer) b.getResultMetadata().get(ResultMetadataType.STRUCTURED_APPEND_SEQUENCE));
    }

  }

}

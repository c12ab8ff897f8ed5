/*
 * A Realm transaction that copies a credential's OTP settings into its stored record, computes a
 * six-digit time-based code from the secret, and writes the record. After that it signals the
 * listener. calculateTotp hashes the count of 60-second steps with HmacSHA1, then truncates the
 * hash to six digits. pad left-fills the result with zeros. rethrow lets checked exceptions leave
 * execute, which cannot declare them.
 */
package app.auth;

import app.auth.PasswordRepository.OnCompleteListener;

import io.realm.Realm;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import kotlin.ranges.IntRange;
import models.Credential;
import models.CredentialRecord;

public final class TotpRealmTransaction implements Realm.Transaction {

  public final Credential credential;
  public final OnCompleteListener callback;

  public final CredentialRecord record;

  public TotpRealmTransaction(final CredentialRecord record, final Credential credential,
      final OnCompleteListener callback) {
    this.record = record;
    this.credential = credential;
    this.callback = callback;
  }

  @Override
  public final void execute(final Realm realm) {
    try {
      // Calculate TOTP code.
      this.record.setOtpState(1);
      this.record.setOtpSecret(this.credential.otpSecret);
      this.record.setIssuer(this.credential.otpIssuer);
      this.record.setAccount(this.credential.otpAccountName);
      this.record.setLabel(this.credential.label);

      final String otpDigits = this.calculateTotp(this.record.getOtpSecret());

      // Store generated code.
      this.record.setOtpCode(otpDigits);

      // The record is passed to insertOrUpdate only after every field and the code are set. The
      // callback runs only after that call returns.
      realm.insertOrUpdate(this.record);

      // onComplete runs inside execute, so it runs while the Realm transaction is still open.
      if (this.callback != null) {
        this.callback.onComplete();
      }
    } catch (final Throwable throwable) {
      // The original throwable, checked or not, leaves execute unchanged rather than wrapped.
      throw TotpRealmTransaction.<RuntimeException>rethrow(throwable);
    }
  }

  private String calculateTotp(final String secret) throws GeneralSecurityException {
    final int passCodeLength = 6;
    final int timeStep = 60;
    final TimeUnit timeStepUnit = TimeUnit.SECONDS;

    // The HMAC key is the UTF-8 bytes of the secret string exactly as stored in the record.
    final byte[] bytes = secret.getBytes(StandardCharsets.UTF_8);

    // Example: at 125,000 ms, 125000 / 60000 is about 2.08, and floor gives step 2. The code
    // therefore changes once per minute.
    final long timeStepsSinceEpoch = (long) Math.floor(
        System.currentTimeMillis() /
          (double) TimeUnit.MILLISECONDS.convert(timeStep, timeStepUnit));

    // The step count is written big-endian into 8 bytes, which form the HMAC message.
    final ByteBuffer byteBuffer = ByteBuffer.allocate(8)
        .putLong(0, timeStepsSinceEpoch);

    final Mac mac = Mac.getInstance("HmacSHA1");
    mac.init(new SecretKeySpec(bytes, "RAW"));

    final byte[] hash = mac.doFinal(byteBuffer.array());

    if (hash.length == 0) {
      throw new NoSuchElementException("Array is empty.");
    } else {
      // The low four bits of the last hash byte pick the read position. For example, a last byte
      // of 0x5A gives offset 10, so bytes 10 to 13 are used. The 20-byte HmacSHA1 hash keeps
      // offset + 3 at most 18, which stays in range.
      final byte offset = ((byte) (hash[hash.length - 1] & (byte) 15));
      final ByteBuffer chunk = ByteBuffer.allocate(4);

      for (int i = 0; i < 4; ++i) {
        chunk.put(i, hash[i + offset]);
      }

      // Clearing the top bit makes the 32-bit value non-negative, so the remainder below falls
      // between 0 and 999999. For example, 1234567890 % 1000000 = 567890.
      chunk.put(0, (byte) (chunk.get(0) & (byte) 127));

      // format code with zeros
      return TotpRealmTransaction.pad(String.valueOf((chunk.getInt() % (int) Math.pow(10.0D,
          passCodeLength))), passCodeLength, "0");
    }
  }

  /**
   * Pad string at start with repeated character.
   * @param value . String to be padded.
   * @param length . Target length.
   * @param padChar . Padding character.
   * @return Padded string.
   */
  private static String pad(final String value, final int length, final String padChar) {
    // A value that is already long enough comes back unchanged and is never cut.
    if (value.length() >= length) {
      return value.subSequence(0, value.length())
          .toString();
    } else {
      final StringBuilder sb = new StringBuilder(length);
      // The range size is the number of zeros to add. For example, "4321" with length 6 gives
      // range 1..2, so two zeros are added and the result is "004321".
      final IntRange range = new IntRange(1, length - value.length());
      final int last = range.getLast();

      for (int i = 1; i <= last; i++) {
        sb.append("0");
      }

      sb.append(value);

      return sb.toString();
    }
  }

  // Rethrows checked exceptions unchanged.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
    // The cast to T is erased at runtime, so the throwable itself is thrown. The RuntimeException
    // return type exists only so that callers can write throw.
    throw (T) thrown;
  }
}

package app.auth;

import android.content.Context;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import com.google.common.net.InternetDomainName;

/**
 * QR code login manager.
 */
public final class QrLoginManager {

  // View interface of the QR code login.
  public interface QrLoginView { }

  // Listener of the QR code login results.
  public interface QrLoginCallback { }

  // Contain info about site: the host and port of its QR-login server and the login token.
  public static final class SiteInfo {

    // Server host.
    public String host;

    // Server port.
    public int port;

    // Login token.
    public String token;

    public SiteInfo(final String host, final int port, final String token) {
      this.host = host;
      this.port = port;
      this.token = token;
    }
  }

  // Fields a site asks for in its mpmType flags, sent in this order.
  public enum SendField {
    USERNAME(1),
    PASSWORD(2);

    private final int flag;

    SendField(final int flag) {
      this.flag = flag;
    }

    public int getFlag() {
      return flag;
    }
  }

  public static final QrLoginManager INSTANCE = new QrLoginManager();
  
  // Application context used to read localized resources.
  public Context context = null;

  /**
   * Check if two URL points to same host domain.
   *
   * @param domain . Target domain.
   * @param testedDomain . Tested domain.
   * @return True if two URL points to same host domain.
   */
  public static boolean isSameHost(final String domain, final String testedDomain) {
    // Patch domain name in case it's not started with http scheme.
    final String siteDomain;
    if (!domain.startsWith("http:") &&
        !domain.startsWith("https:")) {
      siteDomain = "https://" + domain;
    } else {
      siteDomain = domain;
    }

    // Patch tested url.
    final String scannedDomain;
    if (!testedDomain.startsWith("http:") &&
        !testedDomain.startsWith("https:")) {
      scannedDomain = "https://" + testedDomain;
    } else {
      scannedDomain = testedDomain;
    }

    try {
      final URL targetDomainUrl = new URL(siteDomain);
      final URL scannedDomainUrl = new URL(scannedDomain);

      // Compares only the top private domains of the two hosts (InternetDomainName). Ports and paths
      // never take part, because getHost drops them.
      return InternetDomainName.from(targetDomainUrl.getHost())
          .topPrivateDomain()
          .equals(InternetDomainName.from(scannedDomainUrl.getHost())
              .topPrivateDomain());
    } catch (final MalformedURLException e) {
      // Invalid URL.
      return false;
    }
  }

  /**
   * Validate URL by parsing its domain.
   *
   * This function replace "https://" or "http://" with empty text before valuation (this could
   * create invalid URL).
   *
   * @param url . String to be validated.
   * @return True if URL is valid or false in other case.
   */
  public static boolean isValidUrl(final String url) {
    // Lowercases with Locale.ROOT so the result does not depend on the device language, for
    // example Turkish dotted and dotless i.
    String lowerCaseUrl = url.toLowerCase(Locale.ROOT);

    final String httpProtocol = "http://";
    final String httpsProtocol = "https://";

    if (lowerCaseUrl.startsWith(httpProtocol)) {
      // replace removes every occurrence of the prefix, not only the leading one, as the method
      // description warns.
      lowerCaseUrl = lowerCaseUrl.replace(httpProtocol, "");
    } else if (lowerCaseUrl.startsWith(httpsProtocol)) {
      lowerCaseUrl = lowerCaseUrl.replace(httpsProtocol, "");
    }

    try {
      // A suffixIndex of -1 counts as invalid. Any RuntimeException from the parser also yields
      // false.
      return InternetDomainName.from(lowerCaseUrl)
              .hasPublicSuffix();
    } catch (final RuntimeException e) {
      // IP or URL does not match Pattern.
      return false;
    }
  }
}

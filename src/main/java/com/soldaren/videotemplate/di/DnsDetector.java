/*
 * Picks which CDN host and which app-server address the app should use by probing them in the
 * background, and hands the choices back through two getters. detect reads its probe settings from
 * ServerConfig and, only when a network is connected, starts two independent threads. The CDN
 * thread tries site 1 up to retryTimes times, each try being a time-limited DNS lookup plus a
 * verify-file download, and otherwise settles on site 2. The server thread checks
 * DEFAULT_SERVER_HOST the same way and, on failure, tries three configured IPs in turn. Both
 * threads publish into shared static fields under a write lock, so until they finish the getters
 * return the initial values.
 */
package com.soldaren.videotemplate.di;

import android.net.NetworkInfo;
import android.os.Handler;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.net.HttpRequest;
import com.soldaren.common.utils.ConvertUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.videotemplate.ServerConfig;
import com.soldaren.videotemplate.cache.DirManager;
import com.soldaren.videotemplate.cache.EInternalCacheDir;
import com.soldaren.videotemplate.util.CommonUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DnsDetector
{
	private static final String LOG_TAG = "dnsdetector";
	private static final String verifyFile1 = "verify.test";
	private static final String verifyFile2 = "verify.test";
	private static final String verifyFile3 = "verify.test";
	private static final String verifyFile4 = "verify.test";
	private static final String DEFAULT_SERVER_HOST = "www.server.example";
	/**
	 * Current CDN choice; written by the CDN probe thread and read through getAvailableCdn.
	 */
	private static volatile String availableCdn = "cdn-primary.example";
	/**
	 * Holds either the host name or, after a failed host check, one of the configured server IP
	 * strings.
	 */
	private static volatile String availableDDServer = DEFAULT_SERVER_HOST;

	private static final DnsDetector INSTANCE = new DnsDetector();
	private Handler handler;
	private String cdnSite1 = "cdn-primary.example";
	private String cdnUrl1 = "";
	private String cdnSite2 = "cdn-backup.example";
	private String cdnUrl2 = "";
	private String serverTestUrl = "";
	/**
	 * Milliseconds each caller waits in join for a DNS lookup; detect replaces it from config with
	 * 8000 as the fallback passed to ConvertUtils.
	 */
	private int timeout = 8000;
	/**
	 * Number of site-1 attempts; with 0 or less the loop never runs and site 2 is chosen straight
	 * away.
	 */
	private int retryTimes = 3;

	/**
	 * Lets the two probe threads replace the static choices while any number of getter calls read
	 * them.
	 */
	private final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
	private final Lock readLock = rwLock.readLock();
	private final Lock writeLock = rwLock.writeLock();

	public static DnsDetector getInstance()
	{
		return INSTANCE;
	}

	private DnsDetector()
	{
	}

	/**
	 * Each call overwrites the probe settings and starts fresh threads; a config value that is not
	 * a String makes the casts throw ClassCastException before any probe starts.
	 */
	public void detect(Handler h)
	{
		handler = h;
		cdnSite1 = (String) ServerConfig.getInstance().getConfig("cdn_test_site1");
		cdnUrl1 = (String) ServerConfig.getInstance().getConfig("cdn_test_url1");
		cdnSite2 = (String) ServerConfig.getInstance().getConfig("cdn_test_site2");
		cdnUrl2 = (String) ServerConfig.getInstance().getConfig("cdn_test_url2");
		serverTestUrl =  (String) ServerConfig.getInstance().getConfig("server_test_url");
		timeout = ConvertUtils.convertToInt(ServerConfig.getInstance().getConfig("cdn_test_timeout"), 8000);
		retryTimes = ConvertUtils.convertToInt(ServerConfig.getInstance().getConfig("cdn_tst_times"), 3);

		DDLog.d(LOG_TAG, "detect start");
		DDLog.d(LOG_TAG, "online cdn1:" + cdnSite1);
		DDLog.d(LOG_TAG, "online cdn2:" + cdnSite2);
		DDLog.d(LOG_TAG, "online timeout:" + timeout);
		DDLog.d(LOG_TAG, "online retry:" + retryTimes);

		final NetworkInfo info = CommonUtil.getNetworkInfo();
		// With no usable network nothing is probed, so the getters keep their initial values or
		// those from an earlier run.
		if(info != null && info.isAvailable() && info.isConnected())
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					{
						boolean available = false;

						int cnt = 0;
						while(cnt < retryTimes)
						{
							// A new lookup thread per attempt, since a Thread object cannot be
							// started twice.
							DNSLookupThread t = new DNSLookupThread(cdnSite1);
							t.start();
							try
							{
								// join only bounds the wait; a slow lookup keeps running, and
								// getIP then returns null because no address has been set yet.
								t.join(timeout);
							}
							catch(InterruptedException e)
							{
								e.printStackTrace();
							}
							String ip = t.getIP();

							if(ip != null)
							{
								// Resolving is not enough: site 1 is taken only if its verify file
								// downloads and reads "ok". With retryTimes 3 that is at most
								// three lookup-plus-download rounds, ending at the first success.
								if(downloadAndVerify(cdnUrl1, verifyFile1, true))
								{
									DDLog.d(LOG_TAG, "cdn dns available:" + cdnSite1 + ", ip:" + t.getIP());
									available = true;
									writeLock.lock();
									try
									{
										availableCdn = cdnSite1;
									}
									finally
									{
										writeLock.unlock();
									}
									break;
								}
							}

							cnt++;
							DDLog.w(LOG_TAG, "cdn dns not work:" + cdnSite1 + ", retry times:" + cnt);
						}

						HashMap<String,String> map = new HashMap<>();
						// Site 2 is selected whether or not its lookup resolves; the lookup only
						// decides the result label.
						if(!available)
						{
							DNSLookupThread t = new DNSLookupThread(cdnSite2);
							t.start();
							try
							{
								t.join(timeout);
							}
							catch(InterruptedException e)
							{
								e.printStackTrace();
							}
							String ip = t.getIP();
							if(ip != null)
							{
								map.put("result", "cdn2 success");
							}
							else
							{
								map.put("result", "fail");
							}
							writeLock.lock();
							try
							{
								availableCdn = cdnSite2;
							}
							finally
							{
								writeLock.unlock();
							}
							DDLog.d(LOG_TAG, "availableCdn use cdn2:" + availableCdn);
						}
						else
						{
							map.put("result", "cdn1 success");
						}
						DDLog.d(LOG_TAG, "*************app cdn check, use cdn:" + availableCdn);
						DDLog.d(LOG_TAG, "detect cdn dns end");
					}
				}
			}).start();

			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					DNSLookupThread t = new DNSLookupThread(DEFAULT_SERVER_HOST);
					t.start();
					try
					{
						t.join(timeout);
					}
					catch(InterruptedException e)
					{
						e.printStackTrace();
					}
					HashMap<String,String> map = new HashMap<>();
					// When the host resolves and its verify file passes, availableDDServer is left
					// as it was.
					if(t.getIP() != null && downloadAndVerify(serverTestUrl, verifyFile3, false))
					{
						map.put("result", "success");
						DDLog.d(LOG_TAG, "app server ip:" + t.getIP());
						DDLog.d(LOG_TAG, "*************app server check, use host:" + DEFAULT_SERVER_HOST);
					}
					else
					{
						DDLog.w(LOG_TAG, "app server dns lookup fail or verify file error");

						DDLog.d(LOG_TAG, "app server dns lookup res:" + t.getIP());

						map = new HashMap<>();
						map.put("network type", info.getTypeName());

						boolean res1 = false;
						boolean res2 = false;
						boolean res3 = false;
						String dduoServerIP1 = (String)ServerConfig.getInstance().getConfig("server_test_ip1");
						String dduoServerIP2 = (String)ServerConfig.getInstance().getConfig("server_test_ip2");
						String dduoServerIP3 = (String)ServerConfig.getInstance().getConfig("server_test_ip3");
						// Each fallback swaps the host name in serverTestUrl for a configured IP
						// and stops at the first that verifies; if ip1 fails and ip2 passes, ip3
						// is never tried and ip2 is stored.
						res1 = downloadAndVerify(serverTestUrl.replace(DEFAULT_SERVER_HOST, dduoServerIP1), verifyFile4, false);
						DDLog.d(LOG_TAG, "app server ip1:" + dduoServerIP1 + ", res:" + res1);
						if(!res1)
						{
							res2 = downloadAndVerify(serverTestUrl.replace(DEFAULT_SERVER_HOST, dduoServerIP2), verifyFile4, false);
							DDLog.d(LOG_TAG, "app server ip2:" + dduoServerIP2 + ", res:" + res2);
							if(!res2)
							{
								res3 = downloadAndVerify(serverTestUrl.replace(DEFAULT_SERVER_HOST, dduoServerIP3), verifyFile4, false);
								DDLog.d(LOG_TAG, "app server ip3:" + dduoServerIP3 + ", res:" + res3);
							}
						}

						writeLock.lock();
						try
						{
							if(res1)
							{
								availableDDServer = dduoServerIP1;
							}
							else if(res2)
							{
								availableDDServer = dduoServerIP2;
							}
							else if(res3)
							{
								availableDDServer = dduoServerIP3;
							}
							else
							{
								// When all three fail, ip1 is still stored as the choice.
								availableDDServer = dduoServerIP1;
							}
						}
						finally
						{
							writeLock.unlock();
						}
						DDLog.d(LOG_TAG, "*************app server check, use ip:" + availableDDServer);
						map.put("result", "fail");
					}

					DDLog.d(LOG_TAG, "detect app server end");
				}
			}).start();
		}
	}

	/**
	 * Takes the read lock, so a caller never blocks on another reader, only while a probe thread
	 * holds the write lock.
	 */
	public String getAvailableCdn()
	{
		readLock.lock();
		try
		{
			return availableCdn;
		}
		finally
		{
			readLock.unlock();
		}
	}

	public String getAvailableDDServer()
	{
		readLock.lock();
		try
		{
			return availableDDServer;
		}
		finally
		{
			readLock.unlock();
		}
	}

	/**
	 * Downloads into the VERIFY cache dir under the given name, so each probe overwrites the file
	 * of the one before. The download succeeds only when the file's content is "ok".
	 */
	private boolean downloadAndVerify(String url, String verifyFile, boolean isCdn)
	{
		DDLog.d(LOG_TAG, "verify file url:" + url);

		// The file name is appended directly to the returned directory string, with no separator
		// added.
		String path = DirManager.getInstance().getInternalCacheDir(EInternalCacheDir.VERIFY) + verifyFile;
		boolean success = HttpRequest.downloadFile(url, path, 0L, null);
		DDLog.d(LOG_TAG, (isCdn ? "CDN_check":"server_check") + "download file success:" + success);
		if(success && FileUtils.fileExists(path))
		{
			FileInputStream inputStream = null;
			try
			{
				inputStream = new FileInputStream(path);
				byte[] buffer = new byte[256];
				String readStr = "";
				// A single read of at most 256 bytes is checked; trim lets "ok" followed by a
				// newline pass, and equalsIgnoreCase lets "OK" pass.
				int length = inputStream.read(buffer);
				if(length != -1)
				{
					readStr = new String(buffer, 0, length).trim();
				}
				DDLog.d(LOG_TAG, (isCdn ? "CDN_check":"server_check") + " verify file content:" + readStr);

				//判断文件内容
				if(!"ok".equalsIgnoreCase(readStr))
				{
					success = false;
					if(readStr.length() > 256)
					{
						readStr.substring(0, 256);
					}
				}
			}
			catch(FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				if(inputStream != null)
				{
					try
					{
						inputStream.close();
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}

		HashMap<String,String> map = new HashMap<>();

		return success;
	}

	/**
	 * Runs one blocking name lookup on its own thread so callers can give up after a timeout.
	 */
	public class DNSLookupThread extends Thread
	{
		private InetAddress address;
		private String host;

		public DNSLookupThread(String host)
		{
			this.host = host;
		}

		private synchronized void setAddress(InetAddress a)
		{
			address = a;
		}

		/**
		 * Synchronized with setAddress so the address written by the lookup thread is visible to
		 * the thread calling getIP; null until a lookup succeeds, and forever after an
		 * UnknownHostException.
		 */
		public synchronized String getIP()
		{
			if(null != address)
			{
				return address.getHostAddress();
			}
			return null;
		}

		@Override
		public void run()
		{
			try
			{
				setAddress(InetAddress.getByName(host));
			}
			catch(UnknownHostException e)
			{
			}
		}
	}
}

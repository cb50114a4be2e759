/*
 * Loads the bundled asset Repository.json on each construction. It wraps the asset's
 * "Configuration" object in a Configuration and builds one Transaction per element of its
 * "Transaction" array. Both results go into static fields, so every construction replaces what
 * earlier instances and subclasses see.
 */
package jalriren.penthouse.Lib;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class Repository {

	protected static Transaction[] transactions;
	protected static Configuration configuration;

	public Repository(Context context)
	{

		configuration = new Configuration();

		JSONObject root = null;
		try
		{
			String content = "";
			InputStream is;
			is = context.getResources().getAssets().open("Repository.json");

			// The asset is copied byte by byte and decoded as UTF-8 only once it is complete, so
			// multi-byte characters are never split.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			while (true) {
				int c = is.read();
				if (c == -1)
					break;
				bytes.write(c);
			}
			is.close();
			content = bytes.toString("UTF-8");

			root = new JSONObject(content);

			configuration.SetObject(root.getJSONObject("Configuration"));

			//---------------------Transactions------------------------
			JSONArray transactionArray = root.getJSONArray("Transaction");
			transactions = new Transaction[transactionArray.length()];
			for (int i = 0; i < transactionArray.length(); i++)
			{
				transactions[i] = new Transaction();
				transactions[i].SetObject(transactionArray.getJSONObject(i));
			}
			//--------------------------------------------------------
		}
		catch (Exception e)
		{
			// Any failure, whether a missing asset, invalid JSON or an absent key, is rethrown as
			// this one exception type.
			throw new PenthouseException(PenthouseException.ExceptionType.HashFunctionFaild);
		}
	}

	protected class Configuration
	{
		private final String PASSWORD_NODE = "Password";
		private JSONObject root;

		protected void SetObject(JSONObject object)
		{
			root = object;
		}

		protected String getPassword()
		{
			// Returns an empty string when the key is absent or SetObject was never called.
			String s = "";
			try
			{
				s = root.getString(PASSWORD_NODE);
			} catch (Exception e){}

			return s;
		}
	}

	protected class Transaction {

		private JSONObject tran;

		protected void SetObject(JSONObject object) {
			tran = object;
		}
	}

}

/*
 * List adapter for the user's bound UnionPay cards. Each row shows the issuer name, the card type
 * and the account number, plus a bank logo loaded through Volley. Tapping a row hands that card to
 * the hosting screen, so the adapter must be created with a PayThirdActivity as its context.
 */
package com.neusoft.gopaync.payment.unionpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.function.doctor.data.ImageCache;
import com.neusoft.gopaync.payment.medicare.PayThirdActivity;
import com.neusoft.gopaync.payment.unionpay.data.CupTokenData;

import java.util.List;

public class UnionPayCardAdapter extends BaseListAdapter<CupTokenData> {
  private RequestQueue requestQueue;
  private ImageLoader imageLoader;

  /**
   * Kept both for inflating rows and for the cast to PayThirdActivity in the click handler.
   */
  private Context context;

  public UnionPayCardAdapter(Context context, List<CupTokenData> list) {
    super(context, list);
    this.context = context;

    // Each adapter instance creates its own request queue.
    requestQueue = Volley.newRequestQueue(this.context);
    imageLoader = new ImageLoader(requestQueue, new ImageCache());
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final CupTokenData cupTokenData = (CupTokenData) getItems().get(position);
    ViewHolder holder;
    // Rows are inflated only when there is no recycled view; reused views get their child views
    // back from the tag, without further findViewById calls.
    if (convertView == null) {
      convertView = LayoutInflater.from(context).inflate(R.layout.view_unionpay_list_item, null);

      holder = new ViewHolder();
      holder.cardLogo = (ImageView) convertView.findViewById(R.id.imageViewCard);
      holder.cardText = (TextView) convertView.findViewById(R.id.textViewCard);

      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    if (cupTokenData != null) {
      // The parts are joined with no separators, so "BankA", "Debit" and "1234" show as
      // "BankADebit(1234)".
      holder.cardText.setText(cupTokenData.getIssInsName() + cupTokenData.getPayCardType() + "("
          + cupTokenData.getAccNo() + ")");
      if (StringUtils2.isNotEmpty(cupTokenData.getBankLogoUrl())) {
        imageLoader.get(cupTokenData.getBankLogoUrl(), ImageLoader.getImageListener(holder.cardLogo,
            R.drawable.logo_unionpay, R.drawable.logo_unionpay));
      }
    }

    // Set again on every bind, so a recycled row always reports the item at its current position.
    convertView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (cupTokenData != null) {
          ((PayThirdActivity) context).setCurUpToken(cupTokenData);
        }
      }
    });

    return convertView;
  }

  public static class ViewHolder {
    private ImageView cardLogo;
    private TextView cardText;
  }
}

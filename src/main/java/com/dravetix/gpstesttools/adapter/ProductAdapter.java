/*
 * Lists purchasable products and tracks a single selection. The selection is held in two places:
 * each ProductVO's checked flag, which drives the row's backgrounds and text colours, and the
 * checkedProduct reference. A tap clears every flag, marks the tapped item, stores it as
 * checkedProduct and rebinds the whole list. setCheckedProduct stores only the reference and does
 * not touch any flag, so callers keep the two in step themselves.
 */
package com.dravetix.gpstesttools.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravetix.gpstesttools.R;
import com.dravetix.gpstesttools.net.common.vo.ProductVO;

import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<ProductVO> datas;
    /**
     * Null until a row is tapped or a product is set; setDatas does not reset it.
     */
    private ProductVO checkedProduct;//选中的付款金额

    public ProductAdapter(Context context) {
        this.context = context;
    }

    public ProductVO getCheckedProduct() {
        return checkedProduct;
    }

    public ProductAdapter setCheckedProduct(ProductVO checkedProduct) {
        this.checkedProduct = checkedProduct;
        return this;
    }

    /**
     * Replaces the list reference and rebinds every row.
     */
    public ProductAdapter setDatas(List<ProductVO> datas) {
        this.datas = datas;
        notifyDataSetChanged();
        return this;
    }

    public List<ProductVO> getDatas() {
        return datas;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_product, parent, false);
        return new ProductAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ProductAdapter.ViewHolder myHolder = (ProductAdapter.ViewHolder) holder;
        ProductVO productVO = datas.get(position);
        // Both states are written on every bind, so a recycled holder never keeps the previous
        // row's highlight.
        myHolder.itemRoot.setBackgroundResource(productVO.isChecked() ? R.drawable.oval_pay_selected : R.drawable.oval_pay_default);
        myHolder.tvTime.setBackgroundResource(productVO.isChecked() ? R.drawable.oval_pay_item_theme_check : R.drawable.oval_pay_item_theme_default);
        myHolder.tvMoney.setTextColor(productVO.isChecked() ? Color.parseColor("#FFFFFF") : Color.parseColor("#D8A57F"));
        myHolder.tvUnit.setTextColor(productVO.isChecked() ? Color.parseColor("#FFFFFF") : Color.parseColor("#D8A57F"));
        myHolder.tvTime.setText(productVO.getName());
        // The price is shown through String.valueOf with no formatting; tvUnit's text is left as
        // laid out.
        myHolder.tvMoney.setText(String.valueOf(productVO.getPrice()));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be attached before setDatas is
        // called.
        return datas == null ? 0 : datas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View itemRoot;
        private TextView tvTime;
        private TextView tvMoney;
        private TextView tvUnit;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            itemRoot = itemView.findViewById(R.id.itemRoot);
            tvTime = itemView.findViewById(R.id.tvTime);
            tvMoney = itemView.findViewById(R.id.tvMoney);
            tvUnit = itemView.findViewById(R.id.tvUnit);

            itemRoot.setOnClickListener(this);
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.itemRoot:
                    clearChecked();//清除所有选中
                    // getAdapterPosition gives the row's position at click time rather than at
                    // bind time.
                    checkedProduct = datas.get(getAdapterPosition());
                    checkedProduct.setChecked(true);
                    // The whole list is rebound because the previously checked row may be anywhere
                    // and must redraw as unchecked.
                    notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Does nothing when no list has been set.
     */
    private void clearChecked() {
        if (datas != null) {
            for (ProductVO data : datas) {
                data.setChecked(false);
            }
        }
    }

    public interface PayAdapterListener {
        void onCheckMoney(String money);
    }

}

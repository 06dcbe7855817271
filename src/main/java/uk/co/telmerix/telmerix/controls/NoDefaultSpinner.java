/*
 * Spinner that starts with nothing selected and shows its prompt in the closed control until the
 * user picks an item. setAdapter wraps the given adapter in a dynamic proxy, then uses reflection
 * to set the AdapterView's hidden next and current selected positions to -1. The proxy passes
 * every adapter call through, except getView with a negative position. That call returns a plain
 * spinner text view holding the prompt.
 */
package uk.co.telmerix.telmerix.controls;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class NoDefaultSpinner extends AppCompatSpinner {
    public NoDefaultSpinner(Context context) {
        super(context);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(SpinnerAdapter original) {
        // wrap the adapter so that nothing is selected until the user picks an item
        super.setAdapter(newProxy(original));

        // reset the selected position to none via reflection
        try
        {
            // Both positions go to -1 so the pending selection does not make item 0 current at the
            // next layout. If either hidden method cannot be found or called, the error is
            // rethrown unchecked.
            Method m = AdapterView.class.getDeclaredMethod("setNextSelectedPositionInt", int.class);
            m.setAccessible(true);
            m.invoke(this, -1);
            m = AdapterView.class.getDeclaredMethod("setSelectedPositionInt", int.class);
            m.setAccessible(true);
            m.invoke(this, -1);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    // this creates a new proxy which shows the prompt when no item is selected
    protected SpinnerAdapter newProxy(SpinnerAdapter original) {
        // The proxy implements only SpinnerAdapter, so getAdapter() returns the proxy, which
        // cannot be cast back to the original adapter class.
        return (SpinnerAdapter) Proxy.newProxyInstance(
                original.getClass().getClassLoader(),
                new Class[] {SpinnerAdapter.class},
                new SpinnerAdapterProxy(original)
        );
    }

    // this is the spinner adapter proxy
    protected class SpinnerAdapterProxy implements InvocationHandler {
        protected SpinnerAdapter adapter;
        protected Method getView;

        protected SpinnerAdapterProxy(SpinnerAdapter adapter) {
            this.adapter = adapter;
            try {
                // Looked up once so invoke can pick out getView calls by Method equality.
                getView = SpinnerAdapter.class.getMethod("getView", int.class, View.class, ViewGroup.class);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            try {
                if (method.equals(getView) && ((Integer) args[0]) < 0) {
                    return (getView((Integer)args[0], (View)args[1], (ViewGroup)args[2]));
                }
                return (method.invoke(adapter, args));
            }
            catch (InvocationTargetException ite) {
                // Unwrapping lets callers see the adapter's own exception instead of the
                // reflection wrapper.
                throw ite.getTargetException();
            }
            catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        protected View getView(int position, View convertView, ViewGroup parent) throws IllegalAccessException
        {
            if (position < 0) {
                // A new view is inflated every time, ignoring convertView, and given the spinner's
                // current prompt.
                final TextView v = (TextView) ((LayoutInflater) NoDefaultSpinner.this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(android.R.layout.simple_spinner_item, parent, false);
                v.setText(getPrompt());
                return (v);
            }
            return (adapter.getView(position, convertView, parent));
        }
    }
}
